/*
 * Collects a scenic-zone satisfaction survey: a star rating, three yes/no answers and four
 * sub-scores, all held in fields of the activity. Radio and rating listeners update those fields
 * as the user changes them. Seek bars in a dialog write the sub-scores, and the dialog's buttons
 * either show the new scores or restore the old ones. onSubmitEvent sends everything in one
 * request, and a successful reply shows a thank-you toast and closes the screen.
 */
package com.welsafen.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welsafen.R;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;

import java.util.HashMap;
import java.util.Map;

public class SatisfactionEditActivity extends WTBaseActivity {
	
	/**
	 * One listener serves all three radio groups and tells them apart by group id.
	 */
	RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The group's first button records false; any other button sets the flag true. Any
			// group other than radioGroup1 or radioGroup2 updates noticeValue.
			if(group.indexOfChild(group.findViewById(checkedId)) == 0){
				if(group.getId() == R.id.radioGroup1){
					ticketValue = false;
				}else if(group.getId() == R.id.radioGroup2){
					establishValue = false;
				}else{
					noticeValue = false;
				}
			}else{
				if(group.getId() == R.id.radioGroup1){
					ticketValue = true;
				}else if(group.getId() == R.id.radioGroup2){
					establishValue = true;
				}else{
					noticeValue = true;
				}
			}
		}
	};
	
	/**
	 * The answers default to false, so an untouched group is submitted as 0.
	 */
	Boolean ticketValue = false;
	Boolean establishValue = false;
	Boolean noticeValue = false;
	
	TextView jgValueView;
	TextView hjValueView;
	TextView fwValueView;
	TextView zxValueView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.satisfaction_edit);
		this.showRightNaviButton(null, false);
		
		setTitle("满意度调查");
		
		RadioGroup ticketRadios = (RadioGroup) this.findViewById(R.id.radioGroup1);
		// Each group gets the same shared listener; radioGroup3 is handled by its else branch.
		ticketRadios.setOnCheckedChangeListener(mCheckedChangeListener);
		
		RadioGroup establishRadios = (RadioGroup) this.findViewById(R.id.radioGroup2);
		establishRadios.setOnCheckedChangeListener(mCheckedChangeListener);
		
		RadioGroup noticeRadios = (RadioGroup) this.findViewById(R.id.radioGroup3);
		noticeRadios.setOnCheckedChangeListener(mCheckedChangeListener);
		
		jgValueView = (TextView) this.findViewById(R.id.jgValue);
		hjValueView = (TextView) this.findViewById(R.id.hjValue);
		fwValueView = (TextView) this.findViewById(R.id.fwValue);
		zxValueView = (TextView) this.findViewById(R.id.zxValue);
		
		View starsEditCell = this.findViewById(R.id.starsEdit);
		
		RatingBar ratingBar = (RatingBar) starsEditCell.findViewById(R.id.ratingBar1);

	    // The chosen rating is kept in starRating, which onSubmitEvent later sends.
	    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
	    {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				ratingBar.setRating(rating);
				starRating = rating;
			}
	    });
	}
	
	public void onScoresEdit(View view){
		
		// Scores restart at 0 on every dialog open, as the sliders do. Cancel restores the earlier
		// values, which the screen still shows.
		final int[] earlier = { lcValue, servValue, envValue, zxValue };
		lcValue = 0;
		servValue = 0;
		envValue = 0;
		zxValue = 0;
		
		new AlertDialog.Builder(this)
		.setTitle("分项评分")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Seek-bar progress is 0-based and scores are shown 1-based, so a progress of 3 is
				// displayed as 4.
				jgValueView.setText(String.format("%d", lcValue+1));
				hjValueView.setText(String.format("%d", envValue+1));
				fwValueView.setText(String.format("%d", servValue+1));
				zxValueView.setText(String.format("%d", zxValue+1));
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				lcValue = earlier[0];
				servValue = earlier[1];
				envValue = earlier[2];
				zxValue = earlier[3];
			}
		}).setAdapter( new DialogListAdapter(), null)
		.show();
	}
	
	/**
	 * These hold the raw 0-based seek-bar progress of the four sub-scores. The dialog rows write
	 * them, and the OK button and onSubmitEvent read them.
	 */
	int lcValue = 0;
	int servValue = 0;
	int envValue = 0;
	int zxValue = 0;
	
	/**
	 * Holds the last star rating chosen; any fractional part is dropped on submit.
	 */
	float starRating = 0;
	
	/**
	 * A fixed four-row adapter for the score dialog with no backing data; each row is a titled
	 * seek bar.
	 */
	public class DialogListAdapter implements ListAdapter{

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public int getItemViewType(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			
			// A fresh row is inflated on every call instead of reusing convertView, so each row
			// always gets its own tag and listener.
			convertView = inflater.inflate(R.layout.score_edit, null);
			
			TextView titleView = (TextView)convertView.findViewById(R.id.title);
			
			// The row index is stored as the seek bar's tag so the shared listener below knows
			// which score to update.
			convertView.findViewById(R.id.seekBar).setTag(new Integer(i));
			
			if(i == 0){
				titleView.setText("景观");
			}else if(i == 1){
				titleView.setText("服务");
			}else if(i == 2){
				titleView.setText("环境");
			}else{
				// Only the last row gets a 30 dp bottom margin, converted to pixels for the
				// current display.
				LinearLayout.LayoutParams params = 
					(LinearLayout.LayoutParams)convertView.findViewById(R.id.seekBar).getLayoutParams();
				params.bottomMargin = WTToolkit.dip2px(inflater.getContext(), 30);
				convertView.findViewById(R.id.seekBar).setLayoutParams(params);
				
				titleView.setText("秩序");
			}
			
			((SeekBar)convertView.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Row 0 sets lcValue, row 1 sets servValue, row 2 sets envValue and row 3 sets
					// zxValue.
					int row = ((Integer)seekBar.getTag()).intValue();
					if(row == 0){
						lcValue = progress;
					}else if(row == 1){
						servValue = progress;
					}else if(row == 2){
						envValue = progress;
					}else{
						zxValue = progress;
					}
					
				}
			});
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			// The rows are fixed, so the adapter never reports itself empty and ignores data
			// observers.
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows cannot be selected as list items; input happens only through the seek bars.
			return false;
		}
		
		
	}
	
	public void onSubmitEvent(View view){
		Map<String,Object> params = new HashMap<String,Object>();
		// Scores are sent 1-based, as the screen shows them. The star rating is cast to an int, so
		// 3.5 sends 3, and each yes/no answer is sent as 1 or 0.
		params.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
		params.put("zoneStar", new Integer((int) this.starRating));
		params.put("zoneLandscape", new Integer(lcValue+1));
		params.put("zoneEnvironment", new Integer(envValue+1));
		params.put("zoneService", new Integer(servValue+1));
		params.put("zoneSequence", new Integer(zxValue+1));
		params.put("zoneTicketPrice", this.ticketValue ? 1 : 0);
		params.put("zoneEstablishment", this.establishValue ? 1 : 0);
		params.put("zoneScutcheon", this.noticeValue ? 1 : 0);

		this.postRequest(0, "mobile/Zonemobile/saveZoneInquiry", params);
	}
	
	@Override
	protected void onResponsSuccess(int actionTag, String msg) {
		// Any successful reply thanks the user and closes the survey.
		Toast.makeText(this,"亲，谢谢您的支持！", Toast.LENGTH_SHORT).show();
		this.finish();
	}
}
