/*
 * Shows an about screen as a one-section list: a header with the app name and installed version,
 * then four rows for a company profile page, the website, a phone call and an email. The activity
 * is its adapter's delegate, answering count and view-type queries, inflating and filling views,
 * and handling taps by row index.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;

public final class AboutUsActivity 
	extends WTBaseListActivity
	implements SectionListAdapter.SectionListAdapterAdapterDelegate
{
	SectionListAdapter adapter = new SectionListAdapter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setTitle("关于我们");
		this.showRightNaviButton("", false);
		adapter.delegate = this;
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(adapter.itemClickListener);
	}

	@Override
	public int sectionCount() 
	{
		return 1;
	}

	@Override
	public int rowsInSection(int section) 
	{
		// Four rows, matching the four branches of itemSelectedAtIndexPath and
		// initViewForRowAtIndexPath; any row of 3 or more falls into the email branch.
		return 4;
	}

	private String notesUrl()
	{
		// Relative path ending in an id: the destination id when isDestVersion is true, else
		// defaultSenceId, so an id of 12 gives a path ending in destId/12 or zoneId/12.
		return WTSettings.instance().isDestVersion() ? String.format("%s/%d","mobile/destmobile/aboutus/destId", WTSettings.instance().defaultDestId()) : 
			String.format("%s/%d","mobile/destmobile/aboutus/zoneId", WTSettings.instance().defaultSenceId());
	}
	@Override
	public void itemSelectedAtIndexPath(SectionListAdapter.IndexPath indexPath) 
	{
		if (indexPath.row == 0) 
		{
			Intent intent = new Intent(this,WTClassReflex.Class("WTWebViewActivity", WTWebViewActivity.class));
			intent.putExtra("title", "公司简介");
			// The web view gets a relative path from notesUrl, not a full URL.
			intent.putExtra("weburl", this.notesUrl());//公司简介地址
			startActivity(intent);
		}
		else if (1 == indexPath.row)
		{
			
			Intent intent = new Intent();       
			intent.setAction("android.intent.action.VIEW");    
			Uri content_url = Uri.parse("http://www.travelapp.example");//官方网站地址
			intent.setData(content_url);  
			startActivity(intent);
		}
		else if (2 == indexPath.row)
		{
			WTToolkit.onServiceTelephoneCall("021-55550100",this.context(),this);
		}
		else 
		{
			//客服邮箱
			Intent data=new Intent(Intent.ACTION_SEND);
			data.putExtra(Intent.EXTRA_SUBJECT, "给“旅行助手”客服的信");//邮件主题
			data.putExtra(Intent.EXTRA_EMAIL, new String[]{"service@travelapp.example"});//接收邮件地址
			// The message/rfc822 type limits the chooser to apps that handle email.
			data.setType("message/rfc822");
			
			startActivity(Intent.createChooser(data, "给“旅行助手”客服发送邮件"));
		}
	}

	@Override
	public boolean hasSectionTitle(int section) 
	{
		return true;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}
	
	@Override
	public int getItemViewType(SectionListAdapter.IndexPath indexPath) 
	{
		// Real rows 0–3 all get type 1; only a negative row gets type 0, the logo layout whose
		// appName and appVersion views the header fills.
		if (indexPath.row < 0)
			return 0;
		else 
			return 1;
	}

	@Override
	public View viewForType(int type) 
	{
		if (type == 0)
			return this.inflater.inflate(R.layout.logo, null);
		else 
			return this.inflater.inflate(R.layout.title_value, null);
	}

	@Override
	public void initViewHolder(int type, View view,WTViewHolder holder) 
	{
		// Registers the views later looked up through the holder: appName and appVersion for the
		// logo layout, title and value for a row.
		if (type == 0)
		{
			holder.holderView(view.findViewById(R.id.appName));
			holder.holderView(view.findViewById(R.id.appVersion));
		}
		else if (1 == type)
		{
			holder.holderView(view.findViewById(R.id.title));
			holder.holderView(view.findViewById(R.id.value));
		}
	}

	@Override
	public void initViewForRowAtIndexPath(SectionListAdapter.IndexPath indexPath, int type,WTViewHolder holder) 
	{
		TextView title = (TextView)holder.findViewById(R.id.title);
		TextView value = (TextView)holder.findViewById(R.id.value);
		// Row texts follow the same order as the tap branches, so changing one list means changing
		// the other.
		if (indexPath.row == 0)
		{
			title.setText("公司简介");
			value.setText("");
		}
		else if (indexPath.row == 1)
		{
			title.setText("官方网站:");
			value.setText("www.travelapp.example");
		}
		else if (indexPath.row == 2)
		{
			title.setText("联系电话:");
			value.setText("021-55550100");
		}
		else 
		{
			title.setText("客服邮箱:");
			value.setText("service@travelapp.example");
		}
	}

	@Override
	public void initViewForHeaderInSection(int section,int type, WTViewHolder holder) 
	{
		TextView appName = (TextView)holder.findViewById(R.id.appName);
		TextView appVersion = (TextView)holder.findViewById(R.id.appVersion);
		appName.setText(getResources().getText(R.string.app_name) + "客户端");
		
		// If the package lookup fails, the version view is left unset and only a stack trace is
		// printed.
		try 
		{
			// The installed package's version.
			appVersion.setText("V" +  getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} 
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isNoneSelected(SectionListAdapter.IndexPath indexPath) {
		return false;
	}
}
