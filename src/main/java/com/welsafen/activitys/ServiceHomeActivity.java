/*
 * Builds the customer-service home as a two-section list driven by SectionListAdapter, with this
 * activity as its delegate. Section 0 has four fixed rows: ask, complain, service facilities and
 * the service phone number. Section 1 lists question-and-answer records loaded page by page from
 * the service endpoint, and each successful response only makes the adapter re-query the delegate
 * methods. Taps on section 0 open the bubble list (after login if no member is signed in), the
 * facility map, or a phone call. A finished login comes back through onActivityResult, which uses
 * selectedType.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welsafen.R;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.baidumap.BaiduServiceFacilityMapActivity;
import com.welsafen.googlemap.GoogleServiceFacilityMapActivity;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务首页
 * 
 *
 */
public class ServiceHomeActivity extends WTBaseListActivity 
    implements SectionListAdapter.SectionListAdapterAdapterDelegate
{
    /**
     * Created with the activity; onCreate sets its delegate before attaching it to the list.
     */
    SectionListAdapter adapter = new SectionListAdapter();
    
    /**
     * Holds the bubble type (1 ask, 2 complain) while the login screen is open, so
     * onActivityResult can continue with the same request.
     */
    int selectedType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if(this.getIntent().getStringExtra("title") != null){
            this.setTitle(this.getIntent().getStringExtra("title"));
        }else{
            this.setTitle("客服");
        }
        
        showRightNaviButton("", false);
        
        adapter.delegate = this;
        listView.setAdapter(adapter);
        // Clicks go through the adapter's listener rather than the activity's own list handling.
        listView.setOnItemClickListener(adapter.itemClickListener);
        requestActivityData(getCurPage());
    }

    
    protected void requestActivityData(int page) {
        Map<String,Object> body = new HashMap<String,Object>();
        body.put("nowPage", new Integer(page));
        body.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
        
        postRequest(0, "mobile/Servicecenter/getServiceCommonList", body);
    }
    
    @Override
    protected void onListViewMore() {
        // Loads the page after the current one, for example page 2 when page 1 is shown.
        requestActivityData(this.getCurPage()+1);
    }
    
    @Override
    protected void onResponsSuccess(int actionTag, Map<String,Object> resData) {
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public int sectionCount() {
        // The question section exists only once records are present, so before the first response
        // only the four fixed rows are shown.
        return (this.getRecords() != null ? 2: 1);
    }
    
    @Override
    public int rowsInSection(int section) {
        int rows = 0;
        
        // Section 0, and any section other than 1, gets the four fixed rows; section 1 has one row
        // per record.
        switch (section) {
            default:
                rows = 4;
                break;
            case 1:
                rows = this.getRecords().size();
                break;
        }
        return rows;
    }
    
    @Override
    public boolean hasSectionTitle(int section) {
        boolean bHasTitle = false;
        // Only the question section has a header row.
        switch (section) {
            case 0:
                break;
            case 1:
                bHasTitle = true;
                break;
        }
        return bHasTitle;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Let the hosting activity group handle the back key
        if(keyCode == KeyEvent.KEYCODE_BACK && getParent() != null){
            return getParent().onKeyDown(keyCode, event);
        }
        // Without a parent group, or for any other key, the default handling applies.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }
    
    @Override
    public int getItemViewType(SectionListAdapter.IndexPath indexPath) {
        int type =  0;
        
        // A negative row marks a section header. For example, section 1 row -1 gives type 0,
        // section 0 row 2 gives type 1, and section 1 row 0 gives type 2.
        if(indexPath.row < 0){
            type = 0; // 分组标题
        }else if(indexPath.section == 0){
            type = 1; // 普通文字
        }else{
            type = 2; // 常见疑问
        }
        
        return type;
    }
    
    @Override
    public View viewForType(int type) {
        View itemView = null;
        switch (type) {
            case 0: // 分组标题
                itemView = inflater.inflate(R.layout.section_header, null);
                break;
            case 1: // 普通文字
                itemView = inflater.inflate(R.layout.title_value, null);
                break;
            // Type 2, the question rows, uses the layout with a title and a secondary value.
            default:
                itemView = inflater.inflate(R.layout.title_subvalue, null);
                break;
        }
        return itemView;
    }
    
    @Override
    public void initViewHolder(int type, View itemView, WTViewHolder vh) {
        switch (type) {
            case 0: 
                vh.holderView(itemView.findViewById(R.id.text));
                break;
            case 1: 
                vh.holderView(itemView.findViewById(R.id.title));
                vh.holderView(itemView.findViewById(R.id.value));
                break;
            // Types 1 and 2 register the same ids because both row layouts have a title and a
            // value view.
            default:
                vh.holderView(itemView.findViewById(R.id.title));
                vh.holderView(itemView.findViewById(R.id.value));
                break;
        }
    }
    
    @Override
    public void initViewForRowAtIndexPath(SectionListAdapter.IndexPath indexPath, int type, WTViewHolder holder) {
        switch (indexPath.section) {
            case 0:
                normalListCell(indexPath.row,holder);
                break;
            default:
                questionListCell(indexPath.row,holder);
                break;
        }
    }
    
    @Override
    public void initViewForHeaderInSection(int section, int type, WTViewHolder holder) {
        TextView text = (TextView)holder.findViewById(R.id.text);
        text.setTextColor(0xFF9E2C2B);
        text.setText("常见问答");
    }
    
    /**
     * Rows 0 to 2 are tap targets with an empty value; row 3 and above show the service number.
     */
    private void normalListCell(int row,WTViewHolder holder){
        TextView title = (TextView)holder.findViewById(R.id.title);
        TextView value = (TextView)holder.findViewById(R.id.value);
        
        if(row == 0){
            title.setText("我要提问");
            value.setText("");
        }else if(row == 1){
            title.setText("我要投诉");
            value.setText("");
        }else if(row == 2){
            title.setText("服务设施");
            value.setText("");
        }else{
            title.setText("客服：");
            value.setText(WTSettings.instance().defaultServiceNumber());
        }
    }
    
    protected void questionListCell(int row,WTViewHolder holder){
        TextView title = (TextView)holder.findViewById(R.id.title);
        TextView value = (TextView)holder.findViewById(R.id.value);
        // The row indexes the records directly, which matches the record count that rowsInSection
        // gives section 1. A missing qContent still prints "Q: null" through string concatenation.
        Map<String,Object> record = this.getRecords().get(row);
        title.setText("Q: "+(String)record.get("qContent"));
        value.setText((String)record.get("aContent"));
    }
    
    @Override
    public void itemSelectedAtIndexPath(SectionListAdapter.IndexPath indexPath) {
        
        // Rows 0 and 1 become bubble types 1 and 2 by adding one; taps in the question section do
        // nothing.
        if(indexPath.section == 0 && (indexPath.row == 0 || indexPath.row == 1)){
            onBubbleShowEvent(indexPath.row+1);
        }else if(indexPath.section == 0 && indexPath.row == 2){
            onServiceFacilityEvent();
        }else if(indexPath.section == 0 && indexPath.row == 3 ){
            WTToolkit.onServiceTelephoneCall(WTSettings.instance().defaultServiceNumber(),context(),this);
        }
    }
    
    @Override
    public boolean isNoneSelected(SectionListAdapter.IndexPath index) {
        return false;
    }
    
    private void onBubbleShowEvent(int type){
        // A negative member id means no one is signed in, so login opens first and the type is
        // kept for when the result arrives.
        if(WTSettings.instance().memberId() < 0){
            startActivityForResult(new Intent(this,WTClassReflex.Class("LoginOrRegisterActivity", LoginOrRegisterActivity.class)),WTSettings.LOGIN_REGISTER_REQUEST_CODE);
            selectedType = type;
        }else{
            Intent intent = new Intent(this,WTClassReflex.Class("BubbleListActivity",BubbleListActivity.class));
            intent.putExtra("type", new Integer(type));
            intent.putExtra("layout",new Integer(R.layout.bubble_activity_layout));
            startActivity(intent);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 3 retries with the stored type, which now passes the member check if login
        // set an id. Result code 2 shows a failure toast, and other codes are ignored.
        if(requestCode == WTSettings.LOGIN_REGISTER_REQUEST_CODE && resultCode == 3){
            onBubbleShowEvent(selectedType);
        }else if(requestCode == WTSettings.LOGIN_REGISTER_REQUEST_CODE && resultCode == 2){
            Toast.makeText(context(), "登录或注册失败，请稍后再试！", Toast.LENGTH_SHORT).show();
        }
    }
    

    /**
     * 地图找服务设施
     */
    private void onServiceFacilityEvent(){
        Intent intent = new Intent();
        
        // The settings choose between the Baidu and Google facility map screens; both are resolved
        // through WTClassReflex.
        if(WTSettings.instance().isUseBaduMap()){
            intent.setClass(this, WTClassReflex.Class("BaiduServiceFacilityMapActivity",BaiduServiceFacilityMapActivity.class));}
        else{
            intent.setClass(this, WTClassReflex.Class("GoogleServiceFacilityMapActivity",GoogleServiceFacilityMapActivity.class));
        }
            
        startActivity(intent); 
    }
}
