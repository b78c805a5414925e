/*
 * Collects a free-text suggestion and posts it to the server with the current scene id and type 3.
 * Once the server accepts it, the screen shows a thank-you toast and closes.
 */
package com.welsafen.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welsafen.R;
import com.welsafen.uikit.WTSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 爱自游意见反馈  
 */
public final class FeedbackActivity extends WTBaseActivity
{
	
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		
		setContentView(R.layout.feedback_layout);
		setTitle("意见反馈");
		showRightNaviButton("", false);
		
		findViewById(R.id.submitButton).setOnClickListener( 
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						FeedbackActivity.this.onSendEvent();
					}
				});
	}
	
	
	private void onSendEvent()
	{
		String inputString = ((EditText) findViewById(R.id.editText))
		                                						.getText().toString();

		// Empty text only shows a toast and sends nothing; a string of spaces still counts as
		// text.
		if(inputString.length() > 0)
		{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
			params.put("type", new Integer(3));
			params.put("content", inputString);
			// memberId goes with the feedback only when the stored id is above 0; otherwise the
			// feedback is sent without it.
			if(WTSettings.instance().memberId() > 0)
			{
				params.put("memberId", new Integer(WTSettings.instance().memberId()));
			}
			postRequest(0, "mobile/Servicecenter/saveServiceInfo", params);
		}
		else
		{
			Toast.makeText(this, "亲，您还是写点什么吧...", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	protected void onResponsSuccess(int actionTag, String msg)
	{
		Toast.makeText(this, "亲，谢谢您的支持！我们会认真考虑您的建议的。", Toast.LENGTH_SHORT).show();
		this.finish();
	}
}
