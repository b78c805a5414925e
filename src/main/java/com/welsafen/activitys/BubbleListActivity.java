/*
 * Shows a chat-style thread of the member's service messages and the service side's replies, and
 * sends new messages. onCreate seeds a greeting bubble and requests the first page.
 * onResponsSuccess(Map) turns server records into display maps in bubbleList through
 * addBubbleAtIndex, and later pages are merged against the stored records by createTime.
 * onSendEvent posts the input text, and onResponsSuccess(String) appends it both as a bubble and
 * as a stored record. bubbleList is the list handed to the adapter after each response, followed
 * by notifyDataSetChanged.
 */
package com.welsafen.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BubbleListActivity extends WTBaseListActivity {

	/**
	 * Renders bubbleList entries. Each map holds content, isReply (true for the member's own
	 * message) and a display string createTime, which the greeting lacks.
	 */
	public class BubbleListAdapter extends WTListBaseAdapter {
		
		@Override
		public boolean isEnabled(int position) {
			// Returning false makes no bubble selectable or clickable, so onListItemClick has
			// nothing to handle.
			return false;
		}
		
		@Override
		protected View createItemView(int type) {
			return inflater.inflate(R.layout.bubble_list_item,null);
		}

		@Override
		protected void initItemView(int position, int type, WTViewHolder viewHolder) {

			LinearLayout bubbleBack = (LinearLayout) viewHolder.findViewById(R.id.bubbleBack);
			TextView content = (TextView) viewHolder.findViewById(R.id.content);
			TextView dateTime = (TextView) viewHolder.findViewById(R.id.dateTime);
			
			Map<String,Object> data = (Map<String,Object>)getItem(position);

			content.setText(data.get("content").toString());
			
			// Only the seeded greeting has no createTime, so it is the only bubble with its time
			// hidden.
			if(data.containsKey("createTime"))
			{
				dateTime.setVisibility(View.VISIBLE);
				dateTime.setText(data.get("createTime").toString());
			}else{
				dateTime.setVisibility(View.GONE);
			}
			
			// Every map must carry isReply, since it is unboxed here. Own messages sit on the
			// right with a 60dp left margin, the others on the left with a 60dp right margin, and
			// both get 10dp of top spacing.
			Boolean isSelf = (Boolean)data.get("isReply");
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			Context context = inflater.getContext();
			
			if(isSelf){
				
				bubbleBack.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				lp.setMargins(WTToolkit.dip2px(context, 60), WTToolkit.dip2px(context, 10), 0, 0);
				bubbleBack.setLayoutParams(lp);
				bubbleBack.setBackgroundResource(R.drawable.bubble_self);
				
			}else{
				
				bubbleBack.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				lp.setMargins(0, WTToolkit.dip2px(context, 10), WTToolkit.dip2px(context, 60), 0);
				bubbleBack.setLayoutParams(lp);
				bubbleBack.setBackgroundResource(R.drawable.bubble_sevice);
				
			}
			
		}

		@Override
		protected void initItemViewHolder(View itemView, int type,	WTViewHolder viewHolder) {
			viewHolder.holderView(itemView.findViewById(R.id.bubbleBack));
			viewHolder.holderView(itemView.findViewById(R.id.content));
			viewHolder.holderView(itemView.findViewById(R.id.dateTime));
		}
		
	}
	
	BubbleListAdapter adapter = new BubbleListAdapter();
	/**
	 * Display list in screen order. Index 0 stays the greeting, since records are inserted at
	 * index 1 or later and sends append at the end.
	 */
	ArrayList<Map<String, Object>> bubbleList = new ArrayList<Map<String, Object>>();
	int type;
	/**
	 * Text of the last message posted, read back when the send response arrives.
	 */
	String sentContent = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		needMore = true;
		
		super.onCreate(savedInstanceState);
		
		showRightNaviButton("",false);
		
		// A type of 1 picks the first title and any other value the second. The same type goes
		// into both the list request and the send request.
		type = getIntent().getIntExtra("type",1);
		
		findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onSendEvent();
				
			}
		});

		// The greeting has no createTime and no server record, so it never takes part in the merge
		// by time.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content","您好，很高兴为您服务。请问有什么能够帮到您？");					
		map.put("isReply",new Boolean(false));
		bubbleList.add(map);
		
		if(type==1)
			setTitle("我要提问");
		else
			setTitle("我要投诉");
		
		listView.setAdapter(adapter);
		listView.setDivider(null);

		requestActivityData(getCurPage());
	}

	@Override
	protected void onListItemClick(int i) {
		
	}
	
	/**
	 * Both this request and the send request use action tag 0.
	 */
	protected void requestActivityData(int nowPage) {
		
		Map<String, Object> reqData = new HashMap<String, Object>();
		reqData.put("nowPage", new Integer(nowPage));
		reqData.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
		reqData.put("memberId", new Integer(WTSettings.instance().memberId()));
		reqData.put("type", new Integer(type));

		postRequest(0, "mobile/Servicecenter/getServiceListByMemberId", reqData);
	}
	
	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> map) {
		
		// On the first response the map becomes resData and each record is inserted at index 1. As
		// a result the records appear in reverse of their response order, just after the greeting,
		// each followed by its replies.
		if(resData==null)
		{
			resData = map;
			ArrayList<Map<String,Object>> newRecords = getRecords();
			
			for(Map<String,Object> newRecord : newRecords){
				addBubbleAtIndex(newRecord,1);
			}
		}else{
			ArrayList<Map<String,Object>> recordList = getRecords();
			
			// With no stored records both bounds stay 0, so every new record with a positive
			// createTime counts as newer and is appended. Example: with stored times 100 and 200,
			// a record at 150 is dropped, 90 goes to index 1 and becomes minTime, and 250 goes to
			// the end and becomes maxTime.
			int minTime = 0;
			int maxTime = 0;
					
			if(recordList.size() >= 2)
			{
				minTime=Integer.parseInt(recordList.get(0).get("createTime").toString());
				maxTime=Integer.parseInt(recordList.get(recordList.size()-1).get("createTime").toString());
				
			}else if(recordList.size()==1)
			{
				minTime=Integer.parseInt(recordList.get(0).get("createTime").toString());
				maxTime=minTime;
			}
			
			ArrayList<Map<String,Object>> newRecords = (ArrayList<Map<String,Object>>)map.get("record");
			for(Map<String,Object> newRecord : newRecords){
				
				// A record whose createTime equals that of any stored record, to the second, is
				// taken as already shown.
				boolean nextCycle = false;
				
				Iterator<Map<String, Object>> iter = recordList.iterator();
				while (iter.hasNext()) {
					Map<String,Object> record = iter.next();
					
					if(Integer.parseInt(newRecord.get("createTime").toString())==Integer.parseInt(record.get("createTime").toString())){	
						nextCycle = true;
						break;
					}
				}
				
				if(!nextCycle){
					if(Integer.parseInt(newRecord.get("createTime").toString())<minTime)
					{
						recordList.add(0,newRecord);
						addBubbleAtIndex(newRecord,1);
						minTime=Integer.parseInt(newRecord.get("createTime").toString());
					}else if(Integer.parseInt(newRecord.get("createTime").toString())>maxTime)
					{
						recordList.add(newRecord);
						addBubbleAtIndex(newRecord,bubbleList.size());
						maxTime=Integer.parseInt(newRecord.get("createTime").toString());					
					}
				}
			}
		}
		
		adapter.setRecords(bubbleList);
		adapter.notifyDataSetChanged();
		
	}
	
	@Override
	protected void onResponsSuccess(int actionTag, String resString) {
		// Handles the send response. The bubble shows the text that was sent, and the field is
		// cleared unless it has been edited since.
		String content=sentContent;
		if(content.equals(((EditText) findViewById(R.id.input)).getText().toString()))
			((EditText) findViewById(R.id.input)).setText("");
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content",content);
		// The bubble's createTime is a formatted string; the record kept with the server's records
		// takes epoch seconds like them, which the merge above parses.
		map.put("createTime",new SimpleDateFormat("yyyy-MM-dd H:mm").format(new Date()));					
		map.put("isReply",new Boolean(true));
		bubbleList.add(map);
		// A copy, so replacing createTime with epoch seconds leaves the bubble's formatted string
		// unchanged.
		Map<String, Object> record = new HashMap<String, Object>(map);
		record.put("createTime", new Long(System.currentTimeMillis()/1000));
		// Storing the sent message lets a later page that returns it with the same createTime be
		// matched and skipped.
		getRecords().add(record);
		
		adapter.setRecords(bubbleList);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResponsFailed(int actionTag, String resString) {
		
		// A failure keeps bubbleList and the input field as they are and only redraws the list.
		adapter.setRecords(bubbleList);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListViewMore() {

		requestActivityData(getCurPage() + 1);
	}

	@Override
	protected Boolean customManageResponsSuccess() {
		return true;
	}
	
	/**
	 * Converts one server record into a display map, inserts it at index and puts its replies
	 * after it. createTime is in epoch seconds and is multiplied by 1000 for the date. A record
	 * with replyId 0 or less is the member's own message, and replies always show as the service
	 * side. Example: index 1 with two replies puts the message at 1 and the replies at 2 and 3.
	 */
	private void addBubbleAtIndex(Map<String, Object> map,int index){
		String content = map.get("content").toString();	
		java.sql.Date sDate = new java.sql.Date(Long.parseLong(map.get("createTime").toString())*1000);		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd H:mm");
		String date = df.format(sDate);

		Map<String, Object> map_new = new HashMap<String, Object>();
		map_new.put("content",content);
		map_new.put("createTime", date);					
		map_new.put("isReply",new Boolean(Integer.parseInt(map.get("replyId").toString())<=0));
		bubbleList.add(index,map_new);
		
		if(map.get("replyList")!=null){
			ArrayList<Map<String,Object>> replyList =  (ArrayList<Map<String,Object>>)map.get("replyList");
			
			// replies are placed in order right after the message they answer
			for(Map<String,Object> item : replyList){
				Map<String, Object> item_new = new HashMap<String, Object>();
				item_new.put("content",item.get("content").toString());
				item_new.put("createTime", df.format(new java.sql.Date(Long.parseLong(item.get("createTime").toString())*1000)));					
				item_new.put("isReply",new Boolean(false));
				index++;
				bubbleList.add(index,item_new);
			}
		}
	}
	
	/**
	 * The input is posted but not cleared here. Clearing waits for the send response.
	 */
	private void onSendEvent(){
		String content=((EditText) findViewById(R.id.input)).getText().toString();
		
		// Only an empty input is rejected; whitespace alone is still sent.
		if(content.length()<=0){
			Toast.makeText(BubbleListActivity.this, "亲，要提交的内容不能为空哦！", Toast.LENGTH_SHORT).show();
		}else{
			Map<String, Object> reqData = new HashMap<String, Object>();
			reqData.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
			reqData.put("memberId", new Integer(WTSettings.instance().memberId()));
			reqData.put("type", new Integer(type));
			reqData.put("content", content);
			sentContent = content;
			
			postRequest(0, "mobile/Servicecenter/saveServiceInfo", reqData);			
		}
	}
}
