/*
 * Shows the default zone's weather. onCreate fills the layout, hides the "otherWeatherBack" view
 * and posts one request. onResponsSuccess shows that view again and fills today's panel and three
 * forecast panels from the response's "record" list. getRecords reads that list and returns an
 * empty list before any response, so the fill loop then draws nothing.
 */
package com.welsafen.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.uikit.WTSettings;
import com.welsafen.views.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ZoneWeatherActivity extends WTBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_layout);
		this.showRightNaviButton(null, false);
		this.setTitle("天气");
		this.findViewById(R.id.otherWeatherBack).setVisibility(View.INVISIBLE);
		this.findViewById(R.id.title).setBackgroundColor(Color.TRANSPARENT);
		this.requestActivityData();
	}
	
	
	public void requestActivityData() {
		Map<String, Object> reqParams = new HashMap<String, Object>();
		reqParams.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
		postRequest(0, "mobile/Weathermobile/getWeatherByZoneId", reqParams);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	protected void onResponsSuccess(int actionTag,
			Map<String, Object> resData) {
		this.findViewById(R.id.otherWeatherBack).setVisibility(View.VISIBLE);
		
		RoundImageView todayImage = (RoundImageView)this.findViewById(R.id.todayImage);
		RoundImageView weatherImage1 = (RoundImageView)this.findViewById(R.id.weatherImage1);
		RoundImageView weatherImage2 = (RoundImageView)this.findViewById(R.id.weatherImage2);
		RoundImageView weatherImage3 = (RoundImageView)this.findViewById(R.id.weatherImage3);
		TextView zoneName = (TextView)this.findViewById(R.id.zoneName);
		TextView today = (TextView)this.findViewById(R.id.today);
		TextView todayTemperature = (TextView)this.findViewById(R.id.todayTemperature);
		TextView todayWind = (TextView)this.findViewById(R.id.todayWind);
		TextView weather1 = (TextView)this.findViewById(R.id.weather1);
		TextView weather1x = (TextView)this.findViewById(R.id.weather1x);
		TextView weather2 = (TextView)this.findViewById(R.id.weather2);
		TextView weather2x = (TextView)this.findViewById(R.id.weather2x);
		TextView weather3 = (TextView)this.findViewById(R.id.weather3);
		TextView weather3x = (TextView)this.findViewById(R.id.weather3x);
		
		
		ArrayList<Map<String,Object>> weatherArray = this.getRecords();	
		// Record 0 fills today's panel and records 1 to 3 fill the forecast panels. Records past
		// the fourth are ignored, and with fewer than four records the remaining panels keep their
		// layout contents.
		for(int i=0;i<weatherArray.size();i++){
			Map rowData = weatherArray.get(i);
			if(i==0){
				imageLoader.loadImage(rowData.get("weatherIcon").toString(), todayImage, true);
				zoneName.setText(WTSettings.instance().defaultSenceName());
				SimpleDateFormat    formatter    =    new    SimpleDateFormat    ("M月d日");       
				// The date shown comes from the device clock, not from the response, and has no
				// zero padding: month 3, day 5 gives "3月5日".
				Date    curDate    =    new    Date(System.currentTimeMillis());//获取当前时间                     
				today.setText(formatter.format(curDate));
				// Today's panel shows the condition text, a space and the current temperature, so
				// a temperature of 25 ends in " 25℃".
				todayTemperature.setText(rowData.get("weatherCondition").toString()+" " + rowData.get("weatherTempC").toString() + "℃");
				todayWind.setText(rowData.get("weatherWindCondition").toString());
			}else if(i==1){
				imageLoader.loadImage(rowData.get("weatherIcon").toString(), weatherImage1, true);
				weather1.setText(rowData.get("weatherCondition").toString());
				// Each forecast day shows a range from low to high; for example, 18 and 26 give
				// "18℃~26℃".
				weather1x.setText(rowData.get("weatherLow").toString()+"℃~"+rowData.get("weatherHigh").toString()+"℃");
			}else if(i==2){
				imageLoader.loadImage(rowData.get("weatherIcon").toString(), weatherImage2, true);
				weather2.setText(rowData.get("weatherCondition").toString());
				weather2x.setText(rowData.get("weatherLow").toString()+"℃~"+rowData.get("weatherHigh").toString()+"℃");
			}else if(i==3){
				imageLoader.loadImage(rowData.get("weatherIcon").toString(), weatherImage3, true);
				weather3.setText(rowData.get("weatherCondition").toString());
				weather3x.setText(rowData.get("weatherLow").toString()+"℃~"+rowData.get("weatherHigh").toString()+"℃");
			}
		}
		
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<Map<String,Object>> getRecords() {
		// Before any response arrives resData is null and an empty list is returned; otherwise the
		// list stored under "record" is returned as it is.
		return null == resData ? new ArrayList<Map<String,Object>>() : (ArrayList<Map<String,Object>>)resData.get("record");		
	}
}
