/*
 * Shows the details of one ticket offer out of a list passed in the launching intent, lets the
 * user page through that list, and lets them pick a visit date, a ticket count and a contact phone
 * before ordering. onCreate reads two parallel lists, one of ticket ids and one of their types,
 * plus a starting index, and then requestTicketInfoData posts a detail request with tag 0.
 * onResponsSuccess stores that response, points index at the returned id, recomputes canBuy,
 * clears the date and count picks and refreshes the sectioned list, whose layout comes from the
 * delegate methods below. The order button sends a user who is not logged in to the login screen
 * first and resumes in onActivityResult; otherwise ordainTicketEvent checks the picks and posts
 * with tag -100. A successful -100 response opens the payment screen with the response as JSON and
 * closes this one.
 */
package com.welsafen.activitys;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.norraria.activities.BetterActivityHelper;
import com.norraria.dialogs.DialogClickListener;
import com.welsafen.R;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.JsonUtil;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;
import com.welsafen.views.WTImageButton;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class TicketDetailActivity extends WTBaseListActivity implements SectionListAdapter.SectionListAdapterAdapterDelegate, DialogClickListener {
	
	/**
	 * Gets its section and row layout from this activity through adapter.delegate, which onCreate
	 * sets.
	 */
	SectionListAdapter adapter = new SectionListAdapter();

	/**
	 * Ticket ids, read in parallel with ticketsTypes: the entry at i in each list describes the
	 * same ticket, so onCreate rejects lists of unequal size.
	 */
	ArrayList<Integer> tickets = null;
	ArrayList<Integer> ticketsTypes = null;
	
	/**
	 * Position in tickets of the ticket now shown; each detail response resets it to the position
	 * of the returned id.
	 */
	int index = 0;
	/**
	 * Chosen ticket count, where 0 or less means none chosen; every detail response resets it to
	 * 0, and the count dialog sets it to position + 1.
	 */
	int buyCount = -1;
	/**
	 * Seeded from settings, overwritten by the contact field's watcher, and sent as
	 * orderContactMobile only when non-empty.
	 */
	String phoneNumber = null;
	/**
	 * Computed per response; when false, row taps are ignored and the order button is disabled.
	 */
	boolean canBuy = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		findViewById(R.id.searchbar).setVisibility(View.GONE);
		phoneNumber = WTSettings.instance().phoneNumber();
		this.listView.setOnItemClickListener(adapter.itemClickListener);

        tickets = getIntent().getIntegerArrayListExtra("tickets");
        ticketsTypes = getIntent().getIntegerArrayListExtra("types");
        
		// With no ids, the method returns before the adapter and paging buttons are set up, so
		// nothing is requested and the list stays empty.
		if (tickets == null || tickets.size() <= 0) {
			findViewById(R.id.pageBtnLayout).setVisibility(View.INVISIBLE);
			return;
		}
		
		// A size mismatch would let ticketsTypes.get(index) fail later, so this case is stopped
		// here too.
		if (ticketsTypes == null || ticketsTypes.size() != tickets.size()) {
			findViewById(R.id.pageBtnLayout).setVisibility(View.INVISIBLE);
			return;
		}

		// A single ticket only hides the paging buttons; setup continues.
		if (tickets.size() == 1) findViewById(R.id.pageBtnLayout).setVisibility(View.INVISIBLE);
		
        // Not range-checked here; an out-of-range index makes requestTicketInfoData return
        // silently.
        index = getIntent().getIntExtra("index", 0);
		
		lastButton = (WTImageButton) findViewById(R.id.lastBtn);
		lastButton.setOnClickListener(mNaviButtonOnClickListener);
		nextButton = (WTImageButton) findViewById(R.id.nextBtn);
		nextButton.setOnClickListener(mNaviButtonOnClickListener);
		
		adapter.delegate = this;
		listView.setAdapter(adapter);
		
		TicketDetailActivity.this.setTitle("优惠详情");
		
		requestTicketInfoData(getCurrentIndex());
	}
	
    WTImageButton lastButton;
    WTImageButton nextButton;
    
    private int getCurrentIndex() {
    	return index;
    }
    
    /**
     * Does nothing unless the index is within tickets. Example with 3 tickets: index 0 disables
     * last, index 2 disables next, index 1 enables both. The buttons update before the response
     * arrives, and the field index only changes in onResponsSuccess.
     */
    protected void requestTicketInfoData(int index) {
    	if (index < 0 || tickets == null || tickets.size() <= 0 || index > tickets.size()-1) return;
    	
    	if (index == 0) lastButton.setEnabled(false);
    	else lastButton.setEnabled(true);
    	if (index == tickets.size() - 1) nextButton.setEnabled(false);
    	else nextButton.setEnabled(true);
    	
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("destId", new Integer(WTSettings.instance().defaultDestId()));
    	params.put("id", new Integer(tickets.get(index)));
    	params.put("type", new Integer(ticketsTypes.get(index)));
		// Tag 0 marks a detail request, which onResponsSuccess handles in its general branch.
		this.postRequest(0, "mobile/Destmobile/getDestTicketDetail", params);
    }

    @SuppressWarnings("unchecked")
	@Override
	protected Boolean customManageResponsSuccess() {
		return true;
	}

    @SuppressWarnings("unchecked")
	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> resData) {
    	// -100 is the tag ordainTicketEvent uses, so this branch handles an order response.
    	if (-100 == actionTag) {
    		try {
    			Intent intent = new Intent();
	    		intent.setClass(this, WTClassReflex.Class("TicketPayActivity", TicketPayActivity.class));
				intent.putExtra("resData", JsonUtil.object2Json(resData).toString());
	    		intent.putExtra("ticketType", ticketsTypes.get(index));
				this.startActivity(intent);
				// Closes this screen once the payment screen has been started.
				this.finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
    	}
    	
		this.resData = resData;

		// Finds the returned id in tickets; if it is absent, index keeps its previous value.
		int id = Integer.parseInt(ticketInfo().get("id").toString());
		for (int i=0; i<tickets.size(); i++) {
			if (id == tickets.get(i)) {
				index = i;
				break;
			}
		}
    	
		// beginTime is in seconds. One day is added, and currentTime is the later of that day and
		// now, still in seconds. Example: for begin on day D, currentTime is D+1 unless now is
		// later.
		Date start = new Date(Long.parseLong(ticketInfo().get("beginTime").toString())*1000);
		start.setDate(start.getDate() + 1);
		long currentTime = Math.max(start.getTime()/1000, System.currentTimeMillis()/1000);
		
		long beginTime = Long.parseLong(ticketInfo().get("beginTime").toString());
		long endTime   = Long.parseLong(ticketInfo().get("endTime").toString());
		
		// remain holds canBuyCount and total holds remainCount.
		int remain = this.canBuyNum();
		int total  = this.totleNum();

		// All four must hold; for example, an endTime less than one day after beginTime fails the
		// currentTime test.
		canBuy = beginTime < endTime && currentTime < endTime && remain > 0 && total > 0;
		
		// Clears the previous ticket's date and count so they are not carried into the order for
		// this ticket.
		dateTimeString = null;
		dateTimeValue  = 0;
		buyCount = 0;
		
        adapter.notifyDataSetChanged();
	}

	//	类别数
	@Override
	public int sectionCount() {
		// Returns 0 until the first detail response is stored, so no rows are built before data
		// exists.
		if (resData == null) return 0;
		return 2;
	}

//	每类的Item数
	@Override
	public int rowsInSection(int section) {
		// Section 0 rows: title, description, validity. Section 1 rows: visit date, count, phone,
		// buttons.
		if (section == 0) return 3;
		return 4;
	}

//	是否显示类标题
	@Override
	public boolean hasSectionTitle(int section) {
		if (section == 1) return true;
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

//	0=section header, 1=description, 2=contact phone, 3=buttons, 4=title/value
	@Override
	public int getItemViewType(SectionListAdapter.IndexPath indexPath) {
		// A negative row is the section header. Section 0 rows 0 and 2 and section 1 rows 0 and 1
		// fall through to type 4.
		int type = 4;
		if (indexPath.row < 0) type = 0;
		else if (indexPath.section == 0 && indexPath.row == 1) type = 1;
		else if (indexPath.section == 1 && indexPath.row == 2) type = 2;
		else if (indexPath.section == 1 && indexPath.row == 3) type = 3;
		else type = 4;
		return type;
	}

	@Override
	public View viewForType(int type) {
		View v = null;
		if (type == 0) {
			v = inflater.inflate(R.layout.section_header, null);
			v.setBackgroundColor(0xFFE5E5E5);
		}
		else if (1 == type) {
			v = inflater.inflate(R.layout.ticket_description_item, null);
		}
		else if (2 == type) {
			v = inflater.inflate(R.layout.title_value_editable, null);
			final AutoCompleteTextView editValue = (AutoCompleteTextView)v.findViewById(R.id.editValue);
			// The contact field gets phone-number input.
			editValue.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		else if (3 == type) {
			v = inflater.inflate(R.layout.ticket_ordain_item, null);
		}
		else {
			v = inflater.inflate(R.layout.title_value, null);
			final View arrawView = v.findViewById(R.id.itemArrow);
			arrawView.setVisibility(View.GONE);
		}
		return v;
	}
	
	@Override
	public void initViewHolder(int type, View converView, WTViewHolder viewHolder) {
		if (1 == type) {
			converView.setBackgroundColor(0xFFFFFFFF);
			viewHolder.holderView(converView.findViewById(R.id.description));
			viewHolder.holderView(converView.findViewById(R.id.price));
			viewHolder.holderView(converView.findViewById(R.id.direct_title));
			viewHolder.holderView(converView.findViewById(R.id.direct_price));
		}
		else if (2 == type) {
			viewHolder.holderView(converView.findViewById(R.id.title));
			viewHolder.holderView(converView.findViewById(R.id.editValue));
		}
		else if (3 == type) {
			converView.setBackgroundColor(0xFFFFFFFF);
			viewHolder.holderView(converView.findViewById(R.id.ordainButton));
			viewHolder.holderView(converView.findViewById(R.id.notesButton));
			viewHolder.holderView(converView.findViewById(R.id.serviceButton));
		}
		else {
			// Gives the row root a fixed id so initViewForRowAtIndexPath can find it through the
			// view holder and recolour it.
			converView.setId(9000);
			viewHolder.holderView(converView);
			viewHolder.holderView(converView.findViewById(R.id.title));
			viewHolder.holderView(converView.findViewById(R.id.value));
		}
	}

	@Override
	public void initViewForHeaderInSection(int section, int type, WTViewHolder viewHolder) {
	}

	@Override
	public boolean isNoneSelected(SectionListAdapter.IndexPath indexPath) {
		return false;
	}

	/**
	 * Returns the "record" map of the last detail response, or an empty map before any response.
	 */
	private Map<String, Object> ticketInfo() {
		if (resData == null) return new HashMap<String, Object>();
		@SuppressWarnings("unchecked")
		Map<String, Object> res = (Map<String, Object>) this.resData.get("record");
		return res;
	}
	
	private int totleNum() {
		return Integer.parseInt(ticketInfo().get("remainCount").toString());
	}
	
	private int canBuyNum() {
		return Integer.parseInt(ticketInfo().get("canBuyCount").toString());
	}
	
	/**
	 * dateTimeTextView and ticketNumTextView are captured while rows are bound, so the date picker
	 * can write into its row without a rebind. dateTimeValue is in milliseconds, and 0 means no
	 * date has been picked.
	 */
	TextView		dateTimeTextView = null;
	TextView		ticketNumTextView = null;
	String			dateTimeString = null;
	long 			dateTimeValue = 0;
	
	@Override
	public void initViewForRowAtIndexPath(SectionListAdapter.IndexPath indexPath,
			int type, WTViewHolder viewHolder) {
		Map<String, Object> ticketInfo = ticketInfo();

		if (1 == type) {
			TextView description = (TextView) viewHolder.findViewById(R.id.description);
			TextView price = (TextView) viewHolder.findViewById(R.id.price);
			TextView direct_title = (TextView) viewHolder.findViewById(R.id.direct_title);
			TextView direct_price = (TextView) viewHolder.findViewById(R.id.direct_price);
			// Type 2 tickets read the seckill fields; every other type reads description and
			// direct.
			if (2 == ticketsTypes.get(index)) {
				// Turns CRLF into LF, then collapses one pass of double newlines: "a\r\n\r\nb"
				// becomes "a\n\nb" and then "a\nb".
				description.setText(ticketInfo.get("seckillIntro").toString().replace("\r\n", "\n").replace("\n\n", "\n"));
				price.setText(ticketInfo.get("fare").toString());
				direct_title.setText("秒杀价:");
				direct_price.setText(WTToolkit.trimNull(ticketInfo.get("seckillPrice").toString()));
			}
			else {
				description.setText(ticketInfo.get("description").toString().replace("\r\n", "\n").replace("\n\n", "\n"));
				price.setText(ticketInfo.get("fare").toString());
				direct_title.setText("直销价:");
				direct_price.setText(WTToolkit.trimNull(ticketInfo.get("direct").toString()));
			}
		}
		else if (2 == type) {
			final TextView title = (TextView) viewHolder.findViewById(R.id.title);
			final AutoCompleteTextView editValue = (AutoCompleteTextView) viewHolder.findViewById(R.id.editValue);
			editValue.setVisibility(View.VISIBLE);
			editValue.setHint("请输入您的手机号码");
			editValue.setEnabled(true);
			// The field keeps its watcher in its tag, so a rebound row replaces it instead of adding another.
			editValue.removeTextChangedListener((TextWatcher) editValue.getTag());
			TextWatcher watcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Each edit updates the shared phoneNumber, so ordainTicketEvent sends the
					// latest text.
					phoneNumber = editValue.getText().toString();
				}
			};
			editValue.setTag(watcher);
			editValue.addTextChangedListener(watcher);
			// Runs after the watcher is attached, so afterTextChanged fires and writes the same
			// value back to phoneNumber.
			if (phoneNumber != null) {
				editValue.setText(phoneNumber);
			}
			title.setTextColor(0xFF535353);
			title.setText("联系方式:");
		}
		else if (3 == type) {
			WTImageButton ordainButton = (WTImageButton)viewHolder.findViewById(R.id.ordainButton);
			WTImageButton notesButton = (WTImageButton)viewHolder.findViewById(R.id.notesButton);
			WTImageButton serviceButton = (WTImageButton)viewHolder.findViewById(R.id.serviceButton);
			
			// All three buttons share the paging buttons' listener; onOtherNaviButtonEvent
			// branches on their ids.
			ordainButton.setOnClickListener(mNaviButtonOnClickListener);
			ordainButton.setEnabled(canBuy);
			notesButton.setOnClickListener(mNaviButtonOnClickListener);
			serviceButton.setOnClickListener(mNaviButtonOnClickListener);
		}
		else {
			View itemView = viewHolder.findViewById(9000);
			// Resets to transparent because a recycled row may still carry the white background
			// set for rows 0 and 2.
			itemView.setBackgroundColor(0x00FFFFFF);
			TextView title = (TextView) viewHolder.findViewById(R.id.title);
			TextView value = (TextView) viewHolder.findViewById(R.id.value);
			title.setTextColor(0xFF535353);
			value.setTextColor(0xFFB8B8B8);
			value.setVisibility(View.VISIBLE);
			if (indexPath.section == 0 && indexPath.row == 0) {
				itemView.setBackgroundColor(0xFFFFFFFF);
				title.setTextColor(0xFFFF7200);
				title.setText(ticketInfo.get("title").toString());
				value.setVisibility(View.GONE);
			}
			else if (indexPath.section == 0 && indexPath.row == 2) {
				itemView.setBackgroundColor(0xFFFFFFFF);
				// Times arrive in seconds and are scaled to milliseconds for Date.
				Date start = new Date(Long.parseLong(ticketInfo.get("beginTime").toString())*1000);
				Date end   = new Date(Long.parseLong(ticketInfo.get("endTime").toString())*1000);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				title.setText("有效期:");
				value.setMaxLines(2);
				value.setTextColor(0xFF535353);
				value.setText(df.format(start)+"  至  "+df.format(end));
			}
			else if (indexPath.section == 1 && indexPath.row == 0) {
				title.setText("游玩日期:");
				value.setHint("请选择您的游玩日期");
				// Keeps this view so the date picker callback can update the text directly.
				dateTimeTextView = value;
				if (this.dateTimeString == null) {
					value.setText("");
				}
				else {
					value.setText(this.dateTimeString);
				}
			}
			else if (indexPath.section == 1 && indexPath.row == 1) {
				title.setText("预定张数:");
				value.setHint(String.format("每个帐号最多预订%d张", canBuyNum()));
				ticketNumTextView = value;
				if (buyCount <= 0) {
					value.setText("");
				}
				else {
					// Example: with buyCount 2 and remainCount 50, this shows "2张(余票50+)".
					value.setText(String.format("%d张(余票%d+)", buyCount, totleNum()));
				}
			}
		}
	}
	
	@Override
	public void itemSelectedAtIndexPath(SectionListAdapter.IndexPath indexPath) {
		// Date and count picking are blocked when the ticket cannot be bought.
		if (!canBuy) return;
		
		if (indexPath.section == 1 && indexPath.row == 0) {
			// The picker opens on the later of one day after beginTime and now, here in
			// milliseconds rather than seconds.
			Date start = new Date(Long.parseLong(ticketInfo().get("beginTime").toString())*1000);
			start.setDate(start.getDate() + 1);
			long currentTime = Math.max(start.getTime(), System.currentTimeMillis());
			Date date = new Date(currentTime);
			DatePickerDialog dialog = new DatePickerDialog(inflater.getContext(), new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Log.e("------", String.format("year=%d,month=%d,day=%d", year, monthOfYear, dayOfMonth));
					// The deprecated Date constructor takes year - 1900 and a 0-based month, and
					// it gives local midnight of the picked day.
					Date date = new Date(year-1900, monthOfYear, dayOfMonth);
			 		TicketDetailActivity.this.dateTimeValue = date.getTime();
		    		TicketDetailActivity.this.dateTimeString = new SimpleDateFormat("yyyy-MM-dd").format(date);
					TicketDetailActivity.this.dateTimeTextView.setText(dateTimeString);
				}}, date.getYear()+1900, date.getMonth(), date.getDate());
			dialog.show();
		}
		
		if (indexPath.section == 1 && indexPath.row == 1) {
			// Caps the choices at the smaller of remainCount and canBuyCount. Example: 50 and 5
			// give "1张" to "5张". A value of 0 or less gives an empty list.
			int num = 1;
			if (this.totleNum() > this.canBuyNum()) num = this.canBuyNum();
			else num = this.totleNum();
			ArrayList<String> list = new ArrayList<String>();
			for (int i=1; i<=num; i++) {
				list.add(String.format("%d张", i));
			}
			// The chosen position comes back through onClick of DialogClickListener.
			BetterActivityHelper.newListDialog(this, "请选择票数", list, this, true).show();
		}
	}
	
	@Override
	protected void onOtherNaviButtonEvent(View v) {
		if (v.getId() == R.id.ordainButton) {
			// A negative memberId means not logged in; the login result is handled in
			// onActivityResult.
			if (WTSettings.instance().memberId() < 0) {
				this.startActivityForResult(new Intent(this, WTClassReflex.Class("LoginOrRegisterActivity", LoginOrRegisterActivity.class)), WTSettings.LOGIN_REGISTER_REQUEST_CODE);
			}
			else {
				ordainTicketEvent();
			}
		}
		else if (v.getId() == R.id.notesButton) {
			Intent intent = new Intent(this, WTClassReflex.Class("WTWebViewActivity", WTWebViewActivity.class));
			intent.putExtra("title", "预订须知");
			// Example: ticket id 12 gives the path ending in "/ticketId/12".
			String notesurl = String.format("%s/ticketId/%s", "mobile/Ticketmobile/getTicketScheduleNoticeByTicketId", ticketInfo().get("id"));
			intent.putExtra("weburl", notesurl);
			this.startActivity(intent);
		}
		else if (v.getId() == R.id.serviceButton) {
			// This local shadows the contact-number field. The lookup tries the spot number, then
			// the zone number, then the default.
			String phoneNumber = null;
			if (ticketInfo().get("spotServiceTelphone") != null) phoneNumber = ticketInfo().get("spotServiceTelphone").toString();
			else if (ticketInfo().get("zoneServiceTelphone") != null) phoneNumber = ticketInfo().get("zoneServiceTelphone").toString();
			else phoneNumber = WTSettings.instance().defaultServiceNumber();
			WTToolkit.onServiceTelephoneCall(phoneNumber, this, this);
		}
		else if (v.getId() == R.id.lastBtn) {
			// Only requests the neighbouring ticket; index itself moves when its response arrives.
			requestTicketInfoData(getCurrentIndex()-1);
		}
		else if (v.getId() == R.id.nextBtn) {
			requestTicketInfoData(getCurrentIndex()+1);
		}
	}
	
	@Override
	public void onClick(int index, Object element) {
		// Converts the dialog's 0-based position to a count: position 0 means 1 ticket.
		buyCount = index+1;
		adapter.notifyDataSetChanged();
	}
	
	protected void ordainTicketEvent() {
		// A dateTimeValue of 0 or less means no visit date has been picked.
		if (dateTimeValue <= 0) {
			Toast.makeText(this, "亲，请选择游玩日期！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (buyCount <= 0) {
			Toast.makeText(this, "亲，订票有效值至少大于0！", Toast.LENGTH_SHORT).show();
			return;
		}
		
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("destId", new Integer(WTSettings.instance().defaultDestId()));
    	params.put("memberId", new Integer(WTSettings.instance().memberId()));
    	params.put("id", new Integer(ticketInfo().get("id").toString()));
    	params.put("orderType", new Integer(ticketsTypes.get(index)));
    	params.put("buyCount", new Integer(buyCount));
    	// Converts milliseconds to seconds for the server.
    	params.put("scheduleTime", new Long(dateTimeValue/1000));
    	if (phoneNumber != null && phoneNumber.length() > 0) {
    		params.put("orderContactMobile", phoneNumber);
    	}
		// Tag -100 routes a successful response to the payment branch of onResponsSuccess.
		this.postRequest(-100, "mobile/Destmobile/getDestProduceOrderInfo", params);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 3 = login/register succeeded, 2 = failed
		if (requestCode == WTSettings.LOGIN_REGISTER_REQUEST_CODE && resultCode == 3) {
			// Resumes the order that was interrupted by the login prompt.
			ordainTicketEvent();
		}
		else if (requestCode == WTSettings.LOGIN_REGISTER_REQUEST_CODE && 2 == resultCode) {
			Toast.makeText(this, "登录或注册失败，请稍后再试！", Toast.LENGTH_SHORT).show();
		}
	}
}
