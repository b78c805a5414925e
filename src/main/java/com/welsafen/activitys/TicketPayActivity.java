/*
 * Shows one ticket order, passed in as a JSON string under the "resData" extra, as a two-section
 * list. onCreate parses that string into resData and reads orderStatus and payType from its
 * "record" map and ticketType from the intent. From these it sets the title and shows the
 * online-pay button, but only when orderStatus is 0 or below and payType is not 1. The
 * SectionListAdapter takes its counts, view types and cells from this activity as its delegate.
 * The row methods read the order through orderInfo() and its ticket through ticketDetail(), and
 * the three fields above pick the row count and the payment and password texts.
 */
package com.welsafen.activitys;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.JsonUtil;
import com.welsafen.uikit.WTToolkit;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class TicketPayActivity extends WTBaseListActivity implements SectionListAdapter.SectionListAdapterAdapterDelegate {
	
	SectionListAdapter adapter = new SectionListAdapter();
	/**
	 * Stays 0 unless the record has it; the row texts read 1 as paid and 2 as expired.
	 */
	int orderStatus;
	/**
	 * 1 means pay at the scenic spot and drops the pickup-password row; 0 offers both ways of
	 * paying.
	 */
	int payType;
	int ticketType;
	boolean canOnlinePay = false;//是否能够设置在线支付

	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findViewById(R.id.searchbar).setVisibility(View.GONE);
		try {
			String orderTicketData = getIntent().getStringExtra("resData");
			// A value that is not a JSON object throws here, and the catch below then leaves
			// resData and every field after it unassigned.
			resData = JsonUtil.json2Map((JSONObject) new JSONTokener(orderTicketData).nextValue());
			
			Map<String, Object> order = orderInfo();
			if (order != null) {
			
				if (order.containsKey("orderStatus")) {
					// Parsed from the value's text, so a record holding either "1" or 1 gives 1; a
					// non-numeric value throws into the catch.
					orderStatus = Integer.parseInt(orderInfo().get("orderStatus").toString());
				}
				
				if (order.containsKey("payType")) {
					payType = Integer.parseInt(orderInfo().get("payType").toString());
				}
			}
			
			// Read last inside the try, so an earlier parse failure skips it and leaves ticketType
			// 0 rather than the default 1.
			ticketType = getIntent().getIntExtra("ticketType", 1);
	
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		
		// Only a flash-sale order with orderStatus above 0 gets its own title. For example,
		// orderStatus 0 with payType 0 or 2 raises canOnlinePay, and payType 1 does not.
		if (orderStatus>0) {
			if (2 == ticketType) {
				setTitle("秒杀订单详情");
			}
			else {
				setTitle("订单详情");
			}
		}
		else {
			if (1 != payType) {
				setTitle("订单详情");
				canOnlinePay = true;
			}
			else {
				setTitle("订单详情");
			}
			
		}
		
		if (canOnlinePay) {
			showRightNaviButton("在线支付", true);
		}
		
		
		listView.setOnItemClickListener(adapter.itemClickListener);
		adapter.delegate = this;
		listView.setAdapter(adapter);
	}

	@Override
	protected void onRightNaviButtonEvent() {
		Log.i("l", "---------onRightNaviButtonEvent-------");
	}
	@Override
	protected void onOtherNaviButtonEvent(View sender) {

	}

	@Override
	public int sectionCount() {
		// Without parsed data the list is empty; otherwise section 0 holds the order and section 1
		// the visit date and pickup place.
		return resData != null ? 2 : 0;
	}

	@Override
	public int rowsInSection(int section) {
		if (section == 0) {
			// payType 1 gives rows 0 to 2 (total, ticket, order number); any other value adds row
			// 3, the pickup password.
			return payType == 1 ? 3 : 4;
		}
		return 2;
	}

	@Override
	public boolean hasSectionTitle(int section) {
		return section == 1;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(SectionListAdapter.IndexPath indexPath) {
		// A negative row stands for a section header and gets type 0. Section 0 row 1 is the
		// ticket cell (type 1), and the other rows in use are title-value pairs (type 3).
		if (indexPath.row < 0) {
			return 0;
		} else {
			if (indexPath.section == 0 && indexPath.row == 1) {
				return 1;
			} else if (indexPath.section == 1 && indexPath.row == 2) {
				return 2;
			}

			return 3;
		}
	}

	@Override
	public View viewForType(int type) {
		if (type == 0) {
			View view = inflater.inflate(R.layout.section_header, null);
			view.setBackgroundColor(0xFFe5e5e5);
			return view;
		} else if (1 == type) {
			return inflater.inflate(R.layout.ticket_list_row, null);

		} else if (2 == type) {
			return inflater.inflate(R.layout.ticket_ordain_item, null);
		} else {
			View view = inflater.inflate(R.layout.title_value, null);
			View arrow = view.findViewById(R.id.itemArrow);
			// The arrow is hidden because selecting a row does nothing: itemSelectedAtIndexPath is
			// empty.
			arrow.setVisibility(View.GONE);
			return view;
		}
	}

	@Override
	public void initViewHolder(int type, View cell, WTViewHolder viewTag) {
		// Registers the subviews that initViewForRowAtIndexPath later looks up through
		// viewTag.findViewById; the ordain number and second title are held only so they can be
		// hidden.
		if (1 == type) {

			cell.setBackgroundColor(0xFFffffff);
			viewTag.holderView(cell.findViewById(R.id.spotPic));
			viewTag.holderView(cell.findViewById(R.id.spotName));
				
				//box1
				viewTag.holderView(cell.findViewById(R.id.direct_title));
				viewTag.holderView(cell.findViewById(R.id.direct_price));
				viewTag.holderView(cell.findViewById(R.id.direct_unit));
				
				//box2
				viewTag.holderView(cell.findViewById(R.id.price_title));
				viewTag.holderView(cell.findViewById(R.id.price));
				viewTag.holderView(cell.findViewById(R.id.price_unit));
				
				//box3
				viewTag.holderView(cell.findViewById(R.id.ordain_title1));
				viewTag.holderView(cell.findViewById(R.id.ordainNum));
				viewTag.holderView(cell.findViewById(R.id.ordain_title2));

		} else if (2 != type) {
			// The fixed id 9000 lets the row binder find the cell itself through the holder and
			// reset its background.
			cell.setId(9000);
			viewTag.holderView(cell);
			viewTag.holderView(cell.findViewById(R.id.title));
			viewTag.holderView(cell.findViewById(R.id.value));
		}
	}

	@Override
	public void initViewForHeaderInSection(int section, int type,
			WTViewHolder viewTag) {
	}

	@Override
	public void initViewForRowAtIndexPath(SectionListAdapter.IndexPath indexPath, int type,
			WTViewHolder viewTag) {
			
		Map<String, Object> orderInfo = orderInfo();
		Map<String, Object> ticketDetail = ticketDetail();
		
		if (1 == type) {
			ImageView ticketPic = (ImageView) viewTag.findViewById(R.id.spotPic);
			TextView ticketName = (TextView) viewTag.findViewById(R.id.spotName);
		
			TextView directTitle = (TextView) viewTag.findViewById(R.id.direct_title);
			TextView directPrice = (TextView) viewTag.findViewById(R.id.direct_price);
			TextView directUnit = (TextView) viewTag.findViewById(R.id.direct_unit);
			
			TextView priceTitle = (TextView) viewTag.findViewById(R.id.price_title);
			TextView price = (TextView) viewTag.findViewById(R.id.price);
			TextView priceUnit = (TextView) viewTag.findViewById(R.id.price_unit);
			
			TextView title1 = (TextView) viewTag.findViewById(R.id.ordain_title1);
			viewTag.findViewById(R.id.ordainNum).setVisibility(View.GONE);
			viewTag.findViewById(R.id.ordain_title2).setVisibility(View.GONE);
		
			// Reads the first entry of the order's "items" list; see ticketDetail(). An order
			// without items leaves the ticket's picture, name, price and count empty.
			if (ticketDetail != null) {
				imageLoader.loadImage(ticketDetail.get("ticketPic").toString(),
						ticketPic);
				ticketName.setText(ticketDetail.get("ticketName").toString());
			}
			
			//是否为秒杀订单
			if (2 == ticketType) {
				// Flash-sale orders ignore payType: orderStatus 1 shows paid online, 2 expired,
				// and any other value unpaid online.
				directTitle.setText("秒杀价:");
				//是否已支付
				if (1 == orderStatus) {
					title1.setText("支付方式：线上支付(已付)");
				}
				else if (2 == orderStatus) {
					title1.setText("支付方式：订单已过期");
				}
				else {
					title1.setText("支付方式：线上支付(未付)");
				}
			}
			else {
				// Checks run in order, so expiry wins, and payType 1 wins over paid: orderStatus 1
				// with payType 1 still shows pay at the spot. With orderStatus 0, payType 0 offers
				// both ways and payType 2 online only.
				directTitle.setText("直销价:");
				//是否已支付
				if (2 == orderStatus) {
					title1.setText("支付方式：订单已过期");
				}
				else if (1 ==  payType) {
					title1.setText("支付方式：景区现付");
				}
				else if (1 == orderStatus) {
					title1.setText("支付方式：线上支付(已付)");
				}
				else if (payType == 0) {
					title1.setText("支付方式：景区现付 线上支付");
				}
				else {
					title1.setText("支付方式：线上支付");
				}
			}
			if (ticketDetail != null) {
				directPrice.setText(ticketDetail.get("sellingPrice").toString());
			}
			directUnit.setText("元");
			
			priceTitle.setText("张数:");
			if (ticketDetail != null) {
				// String.valueOf turns a missing buyCount into the text "null" before trimNull
				// sees it.
				price.setText(WTToolkit.trimNull(String.valueOf(ticketDetail.get("buyCount"))));
			}
			priceUnit.setText("张");
			

		} else if (3 == type) {
			View cell = viewTag.findViewById(9000);
			cell.setBackgroundColor(0x00ffffff);
			TextView txtTitle = (TextView) viewTag.findViewById(R.id.title);
			TextView txtValue = (TextView) viewTag.findViewById(R.id.value);
			txtTitle.setTextColor(0xFF535353);
			txtValue.setTextColor(0xFFb8b8b8);

			if (indexPath.section == 0 && indexPath.row == 0) {
				// 总价
				txtTitle.setText("总价:");
				// Total and saving, e.g. 120 and 30 give "120元（省30元）".
				String value = String.format(
						"%s元（省%s元）",
						WTToolkit.trimNull(String.valueOf(orderInfo.get("orderTotalMoney"))),
						WTToolkit.trimNull(String.valueOf(orderInfo.get("orderTotalSaves"))));
				txtValue.setText(value);

			} else if (indexPath.section == 0 && indexPath.row == 2) {
				txtTitle.setText("订单号:");
				txtValue.setText(orderInfo.get("orderNumber").toString());
			} else if (indexPath.section == 0 && indexPath.row == 3) {
				txtTitle.setText("取票密码:");
				
				//判断是否已支付
				if (1 == orderStatus) {
					txtValue.setText(String.format("%s  (请妥善保管)", orderInfo.get("orderCode").toString()));
				}
				else if (2 == orderStatus) {
					txtValue.setText("订单已过期");
				}
				else if (2 == ticketType) {
					txtValue.setText("请尽快支付秒杀订单");
				}
				else {
					txtValue.setText("线上支付获取密码");
				}
					
			} else if (indexPath.section == 1 && indexPath.row == 0) {
				txtTitle.setText("游玩日期:");
				txtValue.setText("");
				// scheduleTime is in seconds. For example, 1500000000 becomes 1500000000000 ms
				// before it is formatted in the device time zone. An order without items has none.
				if (ticketDetail != null) {
					Date date = new Date(Long
							.parseLong(ticketDetail.get("scheduleTime").toString()) * 1000);
					java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(
							"yyyy-MM-dd");
					txtValue.setText(dateFormat.format(date));
				}

			} else if (indexPath.section == 1 && indexPath.row == 1) {
				txtTitle.setText("取票地点:");
				// An order without items shows an empty place.
				txtValue.setText(ticketDetail != null ? ticketDetail.get("ticketAddress").toString() : "");

			}

		}

	}

	@Override
	public void itemSelectedAtIndexPath(SectionListAdapter.IndexPath indexPath) {

	}

	@Override
	public boolean isNoneSelected(SectionListAdapter.IndexPath indexPath) {
		return false;
	}

	/**
	 * The "record" map of the parsed data, an empty map when nothing was parsed, or null when
	 * resData has no "record".
	 */
	private Map<String, Object> orderInfo() {
		if (null == resData) {
			return new HashMap<String, Object>();
		}
		return (Map<String, Object>) resData.get("record");
	}

	/**
	 * Returns an empty map when orderInfo() gives null, the first map of "items", or null when
	 * that list is missing or empty.
	 */
	private Map<String, Object> ticketDetail() {
		Map<String, Object> order = orderInfo();
		if (order == null) {
			return new HashMap<String, Object>();
		}

		ArrayList<Map<String, Object>> orderTicketList = (ArrayList<Map<String, Object>>) order
				.get("items");
		if (orderTicketList != null && orderTicketList.size() > 0) {
			return orderTicketList.get(0);
		}
		return null;
	}

}
