/*
 * Shows the details of one scenic spot as a sectioned list, with a tab bar of member actions.
 * onCreate reads the spot id from the launching intent and requestActivityData posts request tag
 * 0. onResponsSuccess stores the reply in resData, then derives isPrivilege and
 * section2Type..section4Type from which record blocks are present. The SectionListAdapter then
 * calls back into the delegate methods (sectionCount, rowsInSection, getItemViewType, viewForType,
 * initViewHolder, initViewForRowAtIndexPath), and all of them read the same resData through the
 * getRecordMap accessors. Tabs open edit screens or post a want-go request (tag 1), and
 * onActivityResult replays a tab once login returns.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welsafen.R;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.baidumap.BaiduUser2SpotMapActivity;
import com.welsafen.services.MusicPlayActivity;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTLocationUtil;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;
import com.welsafen.views.ImageShowDialog;
import com.welsafen.views.RefreshableListView;
import com.welsafen.views.TabBarLayout;
import com.welsafen.views.TabButtonLayout;
import com.welsafen.views.WTImageButton;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own tab bar listener and as the adapter's delegate, so the list's shape is defined
 * entirely by the overrides below.
 */
public final class SpotInfoActivity extends WTBaseListActivity implements TabBarLayout.OnTabChangedListener, SectionListAdapter.SectionListAdapterAdapterDelegate
{
    /**
     * Parsed once in onCreate. It is sent as "spotId" in the load and want-go requests and as
     * "SpotId" in the bundles and extras handed to other screens.
     */
    int spotId;
    /**
     * True only when spot info carries a non-empty "tickets" list. It adds a ticket section at
     * index 2, which pushes comment, signed and want-go one section later, so sectionCount,
     * rowsInSection and the type fields must all agree with it.
     */
    boolean isPrivilege = false;
    /**
     * Each field holds the row type drawn in list section 2, 3 or 4. Only onResponsSuccess assigns
     * them. getItemViewType, itemSelectedAtIndexPath and initViewForHeaderInSection read them to
     * pick the layout, the click target and the header text.
     */
    ListRowType section2Type, section3Type, section4Type;
    /**
     * Assigned in findViews, then wired in setListeners and setupTabBar, which both rely on these
     * fields already being set.
     */
    private TabButtonLayout commentTabButton, signedTabButton, uploadPicTabButton, wantGoTabButton, soundTabButton;
    /**
     * Created with the activity; onCreate sets its delegate before handing it to the list.
     */
    SectionListAdapter adapter = new SectionListAdapter();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because findViews looks the tab buttons up in it and the
        // two following setup calls use the buttons findViews stored.
        setContentView(R.layout.spotinfo_activity_layout);
        setTitle("景点详情");
        // The right button is routed to onRightNaviButtonEvent, which opens a map for the spot.
        showRightNaviButton( "地图", true );
        findViews();
        setListeners();
        setupTabBar();
        
        // Integer.parseInt throws NumberFormatException when the "spotId" extra is missing or not
        // numeric, so callers must pass it as a digit string.
        spotId = Integer.parseInt( getIntent().getStringExtra("spotId") );
        
        listView = (RefreshableListView)findViewById(android.R.id.list);
        listView.setTextFilterEnabled(true);
        // Pull-to-refresh is turned off; reloading happens through requestActivityData from
        // onResume and onActivityResult instead.
        listView.setRefreshable(false);
        
        // The delegate is set before setAdapter so the adapter's first count and view queries
        // already reach this activity; until data arrives they see two sections built from null
        // spot info.
        adapter.delegate = this;
        listView.setOnItemClickListener(adapter.itemClickListener);
        listView.setAdapter(adapter);
        
        // Sends the first load. Section layout is only meaningful once onResponsSuccess has run.
        requestActivityData();
    }
    
    @Override
    protected Boolean customManageResponsSuccess()
    {
        return true;
    }
    
    @Override
    protected void onRightNaviButtonEvent()
    {
        // Also called when the address row (section 1, row 1) is tapped. It returns silently when
        // there is no spot data yet or no current location, even on the in-app map branch, which
        // does not use the location.
        Map<String, Object> mapSpot = getSpotInfo();
        if (null==mapSpot || null==WTLocationUtil.instance().getLocation()) {
            return;
        }
        
        // 百度地图
        if (mapSpot.containsKey("mapPoint"))
        {
            // The setting picks the map. One branch starts the in-app map activity with the raw
            // "mapPoint" string and spot name; the other builds a directions link for an external
            // viewer.
            if (WTSettings.instance().isUseBaduMap())
            {
                final Intent intent = new Intent();
                intent.setClass(SpotInfoActivity.this,
                        WTClassReflex.Class("BaiduUser2SpotMapActivity", BaiduUser2SpotMapActivity.class));
                intent.putExtra("mapPoint", mapSpot.get("mapPoint").toString());
                intent.putExtra("spotName", mapSpot.get("spotName").toString());
                startActivity(intent);
            }
            
            // google地图
            else
            {
                // 源地址
                Location location = WTLocationUtil.instance().getLocation();
                
                // 目的地址
                String[] destLatlon = mapSpot.get("mapPoint").toString().split(",");
                double latitude = Double.parseDouble( destLatlon[0] );
                double longtitude = Double.parseDouble( destLatlon[1] );
                
                // The destination comes first and the current fix is the source. Each %f prints
                // six decimals, so 30.25 becomes 30.250000.
                String address = String.format( "http://maps.google.com/maps?daddr=%f,%f&saddr=%f,%f",
                        latitude, longtitude, location.getLatitude(), location.getLongitude() );
                
                // ACTION_VIEW hands the link to whatever app on the device handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
                startActivity(intent);
            }
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Other screens set this flag to ask for fresh data when the user comes back.
        // requestActivityData clears it, so one request is sent per flag set.
        if (WTSettings.instance().isSpotInfoActivityNeedRefresh())
        {
            requestActivityData();
        }
    }
    
    protected void requestActivityData()
    {
        // Tag 0 marks the spot load. It is the only tag that reaches the map-based
        // onResponsSuccess, and a failure under this tag falls through to the base handler.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("spotId", new Integer(spotId));
        postRequest(0, "mobile/SpotMoblie/getSpotById", params);
        
        // The flag is cleared as soon as the request is sent, not when it succeeds, so a failed
        // load is not retried on the next resume.
        WTSettings.instance().setSpotInfoActivityRefresh(false);
    }
    
    // Record
    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> getRecordMap()
    {
        // Before any response resData is null, and an empty map is returned so that the block
        // getters below yield null instead of throwing. After a response, "record" is cast
        // unchecked to a map of blocks.
        return (null==resData ? new HashMap<String, Map<String, Object>>() :
                (Map<String, Map<String, Object>>)resData.get("record") );
    }
    
    // Spot
    private Map<String, Object> getSpotInfo()
    {
        // The "spotInfo" block supplies every field in the header, description, address and phone
        // rows. It is read again on each call, so it always reflects the latest resData.
        return getRecordMap().get("spotInfo");
    }
    
    private Map<String, Object> getComment()
    {
        // A single comment entry (not a list). A null result removes the comment section entirely.
        return getRecordMap().get("comment");
    }
    
    private Map<String, Object> getSigned()
    {
        // A single sign-in entry. A null result removes the signed section.
        return getRecordMap().get("sign");
    }
    
    @SuppressWarnings("unchecked")
    private ArrayList<Map<String, Object>> getWantGo()
    {
        // Want-go data sits one level deeper, in the "records" list of the "been" block, while the
        // count shown in the header comes from the block itself.
        Map<String, Object> been = getRecordMap().get("been");
        if (null == been) {
            return null;
        }
        ArrayList<Map<String, Object>> recordList = (ArrayList<Map<String, Object>>)been.get("records");
        // An empty list is reported as null, like a missing one, so callers treat null as "no
        // want-go section". initWantGoCell relies on this to always get at least one entry.
        return (null==recordList||recordList.size()<=0 ? null : recordList);
    }
    
    // Tickets
    @SuppressWarnings("unchecked")
    private ArrayList<Map<String, Object>> getTickets()
    {
        // Checked before casting, so a spot without a "tickets" key counts as not privileged
        // rather than failing.
        if (getSpotInfo()==null || getSpotInfo().containsKey("tickets")==false) {
            return null;
        }
        ArrayList<Map<String, Object>> recordList = (ArrayList<Map<String, Object>>)getSpotInfo().get("tickets");
        // An empty ticket list also returns null, which keeps the ticket section and isPrivilege
        // off when there are zero tickets.
        return (null==recordList||recordList.size()<=0 ? null : recordList);
    }
    
    @Override
    protected void onResponsSuccess(int actionTag, Map<String, Object> data)
    {
        // Must be stored before anything else, since every getter below reads resData.
        this.resData = data;
        
        // Privilege
        if( null != getTickets() )
        {
            isPrivilege = true;
        }
        else {
            isPrivilege = false;
        }
        
        // 声音存在与否
        String spotMobileSound = null==getSpotInfo() ? null : getSpotInfo().get("spotMobileSound").toString();
        if (spotMobileSound != null
        && spotMobileSound.length() > 0
        && spotMobileSound.equals("null") == false)
        {
            soundTabButton.setVisibility(View.VISIBLE);
        }
        else
        {
            soundTabButton.setVisibility(View.GONE);
        }
        
        // Fills the dynamic sections in a fixed order: tickets, comment, signed, want-go, skipping
        // blocks that are absent. Example: privileged with comment and sign gives 2 tickets, 3
        // comment, 4 signed. Not privileged with comment and want-go but no sign gives 2 comment,
        // 3 want-go.
        if (isPrivilege)
        {
            section2Type = ListRowType.SpotInfo_Tickets;
            if (null != getComment())
            {
                section3Type = ListRowType.SpotInfo_Comment;
                if (null != getSigned())
                {
                    section4Type = ListRowType.SpotInfo_Signed;
                }
            }
            else if (null != getSigned())
            {
                section3Type = ListRowType.SpotInfo_Signed;
                if (null != getWantGo())
                {
                    section4Type = ListRowType.SpotInfo_WantGo;
                }
            }
            else if (null != getWantGo())
            {
                section3Type = ListRowType.SpotInfo_WantGo;
            }
        }
        else
        {
            if (null != getComment())
            {
                section2Type = ListRowType.SpotInfo_Comment;
                if (null != getSigned())
                {
                    section3Type = ListRowType.SpotInfo_Signed;
                }
                else if (null != getWantGo())
                {
                    section3Type = ListRowType.SpotInfo_WantGo;
                }
            }
            else if (null != getSigned())
            {
                section2Type = ListRowType.SpotInfo_Signed;
                if (null != getWantGo())
                {
                    section3Type = ListRowType.SpotInfo_WantGo;
                }
            }
            else if (null != getWantGo())
            {
                section2Type = ListRowType.SpotInfo_WantGo;
            }
        }
        
        // Makes the adapter query sectionCount and the row callbacks again with the new data and
        // section types.
        adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onResponsSuccess(int actionTag, String data)
    {
        // Treats any string reply as the want-go save. It marks the user home screen for refresh,
        // confirms with a toast, and reloads this spot so the want-go section and its count
        // update.
        WTSettings.instance().setUserHomeActivityRefresh(true);
        Toast.makeText(this, "添加想去成功！", Toast.LENGTH_SHORT).show();
        requestActivityData();
    }
    
    @Override
    protected void onResponsFailed(int actionTag, String reason)
    {
        // Tag 1 is the want-go request; a failed spot load (tag 0) shows its own reason.
        if (1 == actionTag)
        {
            Toast.makeText(this, "您已添加过想去！", Toast.LENGTH_SHORT).show();
        }
        else
        {
            super.onResponsFailed(actionTag, reason);
        }
    }
    
    //////////////////////////////
    // 设计:
    //      Initialize
    //////////////////////////////
    private void findViews()
    {
        // Each button registers its title view and its icon view, along with the drawable that
        // TabButtonLayout shows for the highlighted icon.
        commentTabButton = (TabButtonLayout)findViewById(R.id.comment_tabbutton);
        commentTabButton.registerTextView( (TextView)commentTabButton.findViewById(R.id.title) );
        commentTabButton.registerIconView( (ImageView)commentTabButton.findViewById(R.id.icon),
                R.drawable.spotinfo_tab_comment_highlighted );
        
        signedTabButton = (TabButtonLayout)findViewById(R.id.signed_tabbutton);
        signedTabButton.registerTextView( (TextView)signedTabButton.findViewById(R.id.title) );
        signedTabButton.registerIconView( (ImageView)signedTabButton.findViewById(R.id.icon),
                R.drawable.spotinfo_tab_signed_highlighted );
        
        uploadPicTabButton = (TabButtonLayout)findViewById(R.id.uploadPic_tabbutton);
        uploadPicTabButton.registerTextView( (TextView)uploadPicTabButton.findViewById(R.id.title) );
        uploadPicTabButton.registerIconView( (ImageView)uploadPicTabButton.findViewById(R.id.icon),
                R.drawable.spotinfo_tab_uploadpic_highlighted );
        
        wantGoTabButton = (TabButtonLayout)findViewById(R.id.wantGo_tabbutton);
        wantGoTabButton.registerTextView( (TextView)wantGoTabButton.findViewById(R.id.title) );
        wantGoTabButton.registerIconView( (ImageView)wantGoTabButton.findViewById(R.id.icon),
                R.drawable.spotinfo_tab_wantgo_highlighted );
        
        soundTabButton = (TabButtonLayout)findViewById(R.id.sound_tabbutton);
        soundTabButton.registerTextView( (TextView)soundTabButton.findViewById(R.id.title) );
        soundTabButton.registerIconView( (ImageView)soundTabButton.findViewById(R.id.icon),
                R.drawable.spotinfo_tab_sound_highlighted );
    }
    
    private void setListeners()
    {
        // The tab bar reports changes back through onTabChanged on this activity.
        final TabBarLayout tabbar = (TabBarLayout)findViewById(R.id.spotInfoTabbar);
        tabbar.setOnTabChangedListener(this);
        
        // Each button is its own touch listener, while clicks go to the shared tab bar, which then
        // calls onTabChanged with the button's id.
        commentTabButton.setOnTouchListener(commentTabButton);
        commentTabButton.setOnClickListener(tabbar);
        
        signedTabButton.setOnTouchListener(signedTabButton);
        signedTabButton.setOnClickListener(tabbar);
        
        uploadPicTabButton.setOnTouchListener(uploadPicTabButton);
        uploadPicTabButton.setOnClickListener(tabbar);
        
        wantGoTabButton.setOnTouchListener(wantGoTabButton);
        wantGoTabButton.setOnClickListener(tabbar);
        
        soundTabButton.setOnTouchListener(soundTabButton);
        soundTabButton.setOnClickListener(tabbar);
    }
    
    private void setupTabBar()
    {
        // Every button is linked to the same tab bar instance, found by the same id that
        // setListeners uses.
        final TabBarLayout tabbar = (TabBarLayout)findViewById(R.id.spotInfoTabbar);
        commentTabButton.registerTextView(1);
        commentTabButton.registerTabBar(tabbar);
        
        signedTabButton.registerTextView(1);
        signedTabButton.registerTabBar(tabbar);
        
        uploadPicTabButton.registerTextView(1);
        uploadPicTabButton.registerTabBar(tabbar);
        
        wantGoTabButton.registerTextView(1);
        wantGoTabButton.registerTabBar(tabbar);
        
        soundTabButton.registerTextView(1);
        soundTabButton.registerTabBar(tabbar);
    }
    
    //////////////////////////////
    // 设计:
    //      Tab Button
    //////////////////////////////
    int selectedTabId;
    
    @Override
    public void onTabChanged(int tabid)
    {
        // unselected all
        final TabBarLayout tabbar = (TabBarLayout)findViewById(R.id.spotInfoTabbar);
        // The selected state is cleared first, so each tap works as a one-off action rather than a
        // lasting tab choice.
        tabbar.setSelected(false);
        
        // A negative member id sends the comment, signed, upload and want-go tabs to the login
        // screen instead. The sound tab is never gated.
        if ((tabid==R.id.comment_tabbutton || tabid==R.id.signed_tabbutton ||
                tabid==R.id.uploadPic_tabbutton || tabid==R.id.wantGo_tabbutton) &&
                WTSettings.instance().memberId() < 0)
        {
        final Intent intent = new Intent(this,
               WTClassReflex.Class("LoginOrRegisterActivity", LoginOrRegisterActivity.class));
            startActivityForResult(intent, WTSettings.LOGIN_REGISTER_REQUEST_CODE);
            // Stored after the login screen starts. Only the LOGIN_REGISTER_REQUEST_CODE path in
            // onActivityResult reads it.
            selectedTabId = tabid;
        }
        else if( tabid==R.id.comment_tabbutton )
        {
            onCommentEdit();
        }
        else if( tabid==R.id.signed_tabbutton )
        {
            onSignedEdit();
        }
        else if( tabid==R.id.uploadPic_tabbutton )
        {
            onUploadPicture();
        }
        else if( tabid==R.id.wantGo_tabbutton )
        {
            onWantGoEvent();
        }
        else if( tabid==R.id.sound_tabbutton )
        {
            onSoundShowEvent();
        }
    }
    
    //////////////////////////////
    // 设计:
    //      ListView Protocol
    //////////////////////////////
    @Override
    public int sectionCount()
    {
        // Sections 0 (header) and 1 (description, address, phone) always exist, and one more is
        // added per present block. Example: privileged with comment and sign but no want-go gives
        // 2+1+1+0+1 = 5 sections, indices 0 to 4.
        return 2 + (null==getComment()?0:1) + (null==getSigned()?0:1) +
            (null==getWantGo()?0:1) + (isPrivilege?1:0);
    }
    
    @Override
    public int rowsInSection(int section)
    {
        // Section 1 always has three rows: row 0 is the description, row 1 the address and row 2
        // the phone. Only a ticket section has more than one row, and sections 3 to 5 each hold a
        // single entry.
        switch (section) {
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
                // getTickets is non-null whenever isPrivilege is true, because both are derived
                // from the same response.
                return (isPrivilege ? getTickets().size() : 1);
            case 3:
                return 1;
            case 4:
                return 1;
            case 5:
                return 1;
        }
        return 0;
    }
    
    @Override
    public void itemSelectedAtIndexPath(SectionListAdapter.IndexPath indexPath)
    {
        // Section 1 rows map to description, map and phone call. Ticket taps pass the row index,
        // so the detail screen can start on the chosen ticket.
        if( indexPath.section==1 && indexPath.row==0 ) {
            onShowDescription();
        }
        else if( indexPath.section==1 && indexPath.row==1 ) {
            onRightNaviButtonEvent();
        }
        else if( indexPath.section==1 && indexPath.row==2 ) {
            onServiceTelephoneCall();
        }
        else if( indexPath.section==2 && section2Type==ListRowType.SpotInfo_Tickets ) {
            onShowTicketInfo( indexPath.row );
        }
        else if( indexPath.section==2 && section2Type==ListRowType.SpotInfo_Comment ) {
            onShowCommentList();
        }
        else if( indexPath.section==2 && section2Type==ListRowType.SpotInfo_Signed ) {
            onShowSignedList();
        }
        else if( indexPath.section==2 && section2Type==ListRowType.SpotInfo_WantGo ) {
            onShowWantGoList();
        }
        else if( indexPath.section==3 && section3Type==ListRowType.SpotInfo_Comment ) {
            onShowCommentList();
        }
        else if( indexPath.section==3 && section3Type==ListRowType.SpotInfo_Signed ) {
            onShowSignedList();
        }
        else if( indexPath.section==3 && section3Type==ListRowType.SpotInfo_WantGo ) {
            onShowWantGoList();
        }
        else if( indexPath.section==4 && section3Type==ListRowType.SpotInfo_Comment && null != getSigned() ) {
            onShowSignedList();
        }
        else {
            onShowWantGoList();
        }
    }
    
    private void initHeaderViewData(WTViewHolder viewHolder)
    {
        // Views
        Map<String, Object> spot = null;
        // Nothing is drawn until spot info is loaded. After that, every listed key must be
        // present, because each value is read with toString() and the star average is parsed as a
        // float.
        if ((spot = getSpotInfo()) != null) {
            ImageView spotImage = (ImageView)viewHolder.findViewById(R.id.spotImage);
            TextView spotName = (TextView)viewHolder.findViewById(R.id.spotName);
            WTImageButton ticketButton = (WTImageButton)viewHolder.findViewById(R.id.uhbutton);
            RatingBar ratingBar1 = (RatingBar)viewHolder.findViewById(R.id.ratingBar1);
            TextView commPercent = (TextView)viewHolder.findViewById(R.id.commPercent);
            TextView evalItem1 = (TextView)viewHolder.findViewById(R.id.evalItem1);
            TextView evalItem2 = (TextView)viewHolder.findViewById(R.id.evalItem2);
            TextView evalItem3 = (TextView)viewHolder.findViewById(R.id.evalItem3);
            
            // The ticket button in the header layout is always hidden on this screen.
            ticketButton.setVisibility(View.GONE);
            
            // Display
            imageLoader.loadImage(spot.get("spotMobilePicUrl").toString(), spotImage);
            // Taps go to mNaviButtonOnClickListener. onOtherNaviButtonEvent treats a view with the
            // spotImage id as a request for the picture gallery.
            spotImage.setOnClickListener(mNaviButtonOnClickListener);
            spotName.setText( spot.get("spotName").toString() );
            ratingBar1.setRating( Float.parseFloat(spot.get("spotStarAvg").toString()) );
            // The recommend average is shown as a percentage, so a value of 85 reads "推荐：85%".
            commPercent.setText( "推荐：" + spot.get("spotRecommendAvg").toString() + "%" );
            evalItem1.setText( spot.get("spotLandscapeAvgLabel").toString() + ":" + spot.get("spotLandscapeAvg").toString() );
            evalItem2.setText( spot.get("spotServiceAvgLabel").toString() + ":" + spot.get("spotServiceAvg").toString() );
            evalItem3.setText( spot.get("spotEnvironementAvgLabel").toString() + ":" + spot.get("spotEnvironementAvg").toString() );
        }
    }
    
    private void initTitleValue(WTViewHolder viewHolder, int row)
    {
        TextView title = (TextView)viewHolder.findViewById(R.id.title);
        // The row labels are set even before data exists. Row 0 never gets here, because
        // getItemViewType gives it the Detail type, so the last branch covers any other row.
        if( row==1 ) {
            title.setText("地址：");
        }
        else if (row==2) {
            title.setText("电话：");
        }
        else {
            title.setText("优惠：");
        }
        
        Map<String, Object> spot = null;
        if ((spot = getSpotInfo()) != null)
        {
            TextView value = (TextView)viewHolder.findViewById(R.id.value);
            if (row==1) {
                value.setText(spot.get("spotAddress").toString());
            }
            else if (row==2) {
                value.setText(spot.get("spotServiceTelphone").toString());
            }
            else {
                value.setText("买10张包邮哦，亲！");
            }
        }
    }
    
    private void initTicketCell(WTViewHolder viewHolder, int row)
    {
        // Reached only for a ticket section, where getTickets is non-null and the row index is
        // below its size by rowsInSection.
        Map<String, Object> ticket = getTickets().get(row);
        ImageView spotImageView = (ImageView)viewHolder.findViewById(R.id.spotPic);
        TextView spotName = (TextView)viewHolder.findViewById(R.id.spotName);
        TextView directPrice = (TextView)viewHolder.findViewById(R.id.direct_price);
        TextView price = (TextView)viewHolder.findViewById(R.id.price);
        TextView ordainNum = (TextView)viewHolder.findViewById(R.id.ordainNum);
        
        imageLoader.loadImage( ticket.get("ticketPic").toString(), spotImageView );
        
        spotName.setText( ticket.get("title").toString() );
        directPrice.setText( ticket.get("direct").toString() );
        price.setText( ticket.get("fare").toString() );
        // The buy count is passed through WTToolkit.trimNull, parsed, and printed again as a plain
        // integer, so "007" shows as 7. Text that is not numeric throws here.
        ordainNum.setText( String.format("%d", Integer.parseInt(WTToolkit.trimNull(ticket.get("buyCount").toString()))) );
    }
    
    private void initCommentCell(WTViewHolder viewHolder)
    {
        Map<String, Object> comment = getComment();
        TextView userName = (TextView)viewHolder.findViewById(R.id.userName);
        RatingBar ratingBar = (RatingBar)viewHolder.findViewById(R.id.ratingBar1);
        TextView evalItem1 = (TextView)viewHolder.findViewById(R.id.evalItem1);
        TextView evalItem2 = (TextView)viewHolder.findViewById(R.id.evalItem2);
        TextView evalItem3 = (TextView)viewHolder.findViewById(R.id.evalItem3);
        ImageView recommendIcon = (ImageView)viewHolder.findViewById(R.id.recommendIcon);
        TextView content = (TextView)viewHolder.findViewById(R.id.content);
        ImageView imageV = (ImageView)viewHolder.findViewById(R.id.image);
        TextView comefrom = (TextView)viewHolder.findViewById(R.id.comefrom);
        TextView dateTime = (TextView)viewHolder.findViewById(R.id.dateTime);
        
        userName.setText( comment.get("nickName").toString() );
        ratingBar.setRating(Float.parseFloat(comment.get("star").toString()));
        evalItem1.setText(comment.get("spotLandscapeLabel").toString() + ":" + comment.get("landscape").toString());
        evalItem2.setText(comment.get("spotEnvironementLabel").toString() + ":" + comment.get("environment").toString());
        evalItem3.setText(comment.get("spotServiceLabel").toString() + ":" + comment.get("service").toString());
        
        // A positive recommend value shows the icon; zero or a negative value hides it. Both
        // branches set visibility because recycled rows keep their last state.
        if (Integer.parseInt(comment.get("recommend").toString())>0) {
            recommendIcon.setVisibility(View.VISIBLE);
        }
        else {
            recommendIcon.setVisibility(View.GONE);
        }
        
        Object objContent = comment.get("content");
        // A missing content value, or the text "null" in any case, hides the content view.
        if (null == objContent || objContent.toString().equalsIgnoreCase("null")) {
            content.setVisibility(View.GONE);
        }
        else {
            content.setVisibility(View.VISIBLE);
            content.setText( objContent.toString() );
        }
        
        comefrom.setText(comment.get("fromPlatLabel").toString());
        // createTime is in seconds and is multiplied by 1000 to get milliseconds, so 60 becomes
        // 60000. java.sql.Date keeps the full millisecond value, so hours and minutes still
        // format.
        Date d = new Date(Long.parseLong(comment.get("createTime").toString()) * 1000L);
        // "H" gives an hour without zero padding, so times print like 9:05.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:mm");
        dateTime.setText(dateFormat.format(d));
        imageV.setOnClickListener(mNaviButtonOnClickListener);
        
        // The photo shows only when both parts exist and neither ends with "null". The full link
        // is path plus name joined directly, with no separator added.
        if(comment.get("photoPath")==null || comment.get("photoName")==null ||
           comment.get("photoPath").toString().endsWith("null") ||
           comment.get("photoName").toString().endsWith("null")) {
            imageV.setVisibility(View.GONE);
        }
        else {
            imageV.setVisibility(View.VISIBLE);
            imageLoader.loadImage( comment.get("photoPath").toString()+comment.get("photoName").toString(), imageV);
            // The link is stored under the ImageViewUrlTag key so that onOtherNaviButtonEvent can
            // open it in ImageShowDialog when the image is tapped.
            imageV.setTag( R.string.ImageViewUrlTag, 
            comment.get("photoPath").toString()+comment.get("photoName").toString() );
        }
    }
    
    private void initSignedCell(WTViewHolder viewHolder)
    {
        Map<String, Object> signed = getSigned();
        ImageView userHeader = (ImageView)viewHolder.findViewById(R.id.userHeader);
        TextView userName = (TextView)viewHolder.findViewById(R.id.userName);
        TextView content = (TextView)viewHolder.findViewById(R.id.content);
        ImageView imageV = (ImageView)viewHolder.findViewById(R.id.image);
        TextView comefrom = (TextView)viewHolder.findViewById(R.id.comefrom);
        TextView dateTime = (TextView)viewHolder.findViewById(R.id.dateTime);
        
        // default_header is passed to the image loader with the avatar link and serves as the
        // default icon for the user header.
        Drawable defaultIcon = getResources().getDrawable(R.drawable.default_header);
        imageLoader.loadImage(signed.get("facePhotoUrl").toString(), userHeader, null, defaultIcon );
        userName.setText( signed.get("nickName").toString() );
        
        // Same absent-content rule as the comment cell: null or "null" hides the text.
        Object objContent = signed.get("signContent");
        if (null == objContent || objContent.toString().equalsIgnoreCase("null")) {
            content.setVisibility(View.GONE);
        }
        else {
            content.setVisibility(View.VISIBLE);
            content.setText( objContent.toString() );
        }
        
        comefrom.setText( signed.get("fromPlatLabel").toString() );
        // Same seconds-to-milliseconds conversion and "yyyy-MM-dd H:mm" format as the comment
        // cell.
        Date d = new Date(Long.parseLong(signed.get("createTime").toString()) * 1000L);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:mm");
        dateTime.setText(dateFormat.format(d));
        imageV.setOnClickListener(mNaviButtonOnClickListener);
        
        // The photo is shown and tagged for ImageShowDialog only when both the path and the name
        // are real values.
        if(signed.get("photoPath")==null || signed.get("photoName")==null ||
                signed.get("photoPath").toString().endsWith("null") ||
                signed.get("photoName").toString().endsWith("null")) {
                imageV.setVisibility(View.GONE);
        }
        else {
            imageV.setVisibility(View.VISIBLE);
            imageLoader.loadImage( signed.get("photoPath").toString()+signed.get("photoName").toString(), imageV );
            imageV.setTag( R.string.ImageViewUrlTag,
                    signed.get("photoPath").toString()+signed.get("photoName").toString() );
        }
    }
    
    private void initWantGoCell(WTViewHolder viewHolder)
    {
        ArrayList<Map<String, Object>> wantGoList = getWantGo();
        ImageView user1 = (ImageView)viewHolder.findViewById(R.id.image1);
        ImageView user2 = (ImageView)viewHolder.findViewById(R.id.image2);
        ImageView user3 = (ImageView)viewHolder.findViewById(R.id.image3);
        Drawable defaultIcon = getResources().getDrawable(R.drawable.default_header);
        
        int i = 0;
        // At most three avatars are shown, in list order. Counts of 1 and 2 hide the unused slots,
        // and any larger count fills all three and ignores the rest. getWantGo never returns an
        // empty list, so count is at least 1.
        int count = wantGoList.size();
        if (count == 1) {
            user1.setVisibility(View.VISIBLE);
            imageLoader.loadImage(wantGoList.get(i++).get("facePhotoUrl").toString(), user1, null, defaultIcon);
            user2.setVisibility(View.GONE);
            user3.setVisibility(View.GONE);
        }
        else if (count == 2) {
            user1.setVisibility(View.VISIBLE);
            user2.setVisibility(View.VISIBLE);
            imageLoader.loadImage(wantGoList.get(i++).get("facePhotoUrl").toString(), user1, null, defaultIcon);
            imageLoader.loadImage(wantGoList.get(i++).get("facePhotoUrl").toString(), user2, null, defaultIcon);
            user3.setVisibility(View.GONE);
        }
        else {
            user1.setVisibility(View.VISIBLE);
            user2.setVisibility(View.VISIBLE);
            user3.setVisibility(View.VISIBLE);
            
            imageLoader.loadImage(wantGoList.get(i++).get("facePhotoUrl").toString(), user1, null, defaultIcon);
            imageLoader.loadImage(wantGoList.get(i++).get("facePhotoUrl").toString(), user2, null, defaultIcon);
            imageLoader.loadImage(wantGoList.get(i++).get("facePhotoUrl").toString(), user3, null, defaultIcon);
        }
    }
    
    /**
     * The ordinals double as the adapter's view type ids, and ListRowType_Number must stay last
     * because its ordinal (8) is the type count. SpotInfo_Other is used for the address and phone
     * rows.
     */
    enum ListRowType {
        Section_Title,
        SpotInfo_Header,
        SpotInfo_Detail,
        SpotInfo_Tickets,
        SpotInfo_Comment,
        SpotInfo_Signed,
        SpotInfo_WantGo,
        SpotInfo_Other,
        ListRowType_Number,
    }
    
    @Override
    public int getViewTypeCount()
    {
        // Returns 8, one more than the largest type actually returned, so every ordinal is a valid
        // view type id.
        return ListRowType.ListRowType_Number.ordinal();
    }
    
    @Override
    public int getItemViewType(SectionListAdapter.IndexPath indexPath)
    {
        // A negative row marks a section title row. That row gets its own type, so it is inflated
        // and bound as a header.
        if (indexPath.row < 0) {
            return ListRowType.Section_Title.ordinal();
        }
        else if (indexPath.section==0) {
            return ListRowType.SpotInfo_Header.ordinal();
        }
        else if (indexPath.section==1 && indexPath.row==0) {
            return ListRowType.SpotInfo_Detail.ordinal();
        }
        else if (indexPath.section==1) {
            return ListRowType.SpotInfo_Other.ordinal();
        }
        else if (indexPath.section==2) {
            // Sections 2 and 3 use whatever type onResponsSuccess assigned. Section 4 is signed or
            // want-go, and section 5 can only be want-go.
            return section2Type.ordinal();
        }
        else if (indexPath.section==3) {
            return section3Type.ordinal();
        }
        else if (indexPath.section==4) {
            return section4Type == ListRowType.SpotInfo_Signed ? ListRowType.SpotInfo_Signed.ordinal() : ListRowType.SpotInfo_WantGo.ordinal();
        }
        return ListRowType.SpotInfo_WantGo.ordinal();
    }
    
    @Override
    public View viewForType(int type)
    {
        if (type == ListRowType.Section_Title.ordinal())
        {
            // Layouts are inflated with no parent. The fallback title_value layout serves
            // SpotInfo_Other, the address and phone rows.
            return inflater.inflate(R.layout.section_header, null);
        }
        else if (type == ListRowType.SpotInfo_Header.ordinal())
        {
            return inflater.inflate(R.layout.spotinfo_item1, null);
        }
        else if (type == ListRowType.SpotInfo_Detail.ordinal())
        {
            return inflater.inflate(R.layout.spotinfo_item2, null);
        }
        else if (type == ListRowType.SpotInfo_Tickets.ordinal())
        {
            return inflater.inflate(R.layout.ticket_list_row, null);
        }
        else if (type == ListRowType.SpotInfo_Comment.ordinal())
        {
            return inflater.inflate(R.layout.comment_list_row, null);
        }
        else if (type == ListRowType.SpotInfo_Signed.ordinal())
        {
            return inflater.inflate(R.layout.signed_list_row, null);
        }
        else if (type == ListRowType.SpotInfo_WantGo.ordinal())
        {
            return inflater.inflate(R.layout.spotinfo_item3, null);
        }
        return inflater.inflate(R.layout.title_value, null);
    }
    
    @Override
    public void initViewHolder(int type, View convertView, WTViewHolder holder)
    {
        // The holder caches the views looked up by id for each type. These ids must match the ones
        // the matching init method later reads through viewHolder.findViewById.
        if (type == ListRowType.Section_Title.ordinal()) {
            holder.holderView(convertView.findViewById(R.id.text));
        }
        else if (type == ListRowType.SpotInfo_Header.ordinal()) {
            holder.holderView(convertView.findViewById(R.id.spotImage));
            holder.holderView(convertView.findViewById(R.id.spotName));
            holder.holderView(convertView.findViewById(R.id.uhbutton));
            holder.holderView(convertView.findViewById(R.id.ratingBar1));
            holder.holderView(convertView.findViewById(R.id.commPercent));
            holder.holderView(convertView.findViewById(R.id.evalItem1));
            holder.holderView(convertView.findViewById(R.id.evalItem2));
            holder.holderView(convertView.findViewById(R.id.evalItem3));
        }
        else if (type == ListRowType.SpotInfo_Detail.ordinal()) {
            holder.holderView(convertView.findViewById(R.id.text));
        }
        else if (type == ListRowType.SpotInfo_Comment.ordinal()) {
            holder.holderView(convertView.findViewById(R.id.userName));
            holder.holderView(convertView.findViewById(R.id.ratingBar1));
            holder.holderView(convertView.findViewById(R.id.evalItem1));
            holder.holderView(convertView.findViewById(R.id.evalItem2));
            holder.holderView(convertView.findViewById(R.id.evalItem3));
            holder.holderView(convertView.findViewById(R.id.recommendIcon));
            holder.holderView(convertView.findViewById(R.id.content));
            holder.holderView(convertView.findViewById(R.id.image));
            holder.holderView(convertView.findViewById(R.id.comefrom));
            holder.holderView(convertView.findViewById(R.id.dateTime));
        }
        else if (type == ListRowType.SpotInfo_Tickets.ordinal()) {
            holder.holderView(convertView.findViewById(R.id.spotPic));
            holder.holderView(convertView.findViewById(R.id.spotName));
            holder.holderView(convertView.findViewById(R.id.direct_price));
            holder.holderView(convertView.findViewById(R.id.price));
            holder.holderView(convertView.findViewById(R.id.ordainNum));
        }
        else if (type == ListRowType.SpotInfo_Signed.ordinal()) {
            holder.holderView(convertView.findViewById(R.id.userHeader));
            holder.holderView(convertView.findViewById(R.id.userName));
            holder.holderView(convertView.findViewById(R.id.content));
            holder.holderView(convertView.findViewById(R.id.image));
            holder.holderView(convertView.findViewById(R.id.comefrom));
            holder.holderView(convertView.findViewById(R.id.dateTime));
        }
        else if (type == ListRowType.SpotInfo_WantGo.ordinal()) {
            holder.holderView(convertView.findViewById(R.id.image1));
            holder.holderView(convertView.findViewById(R.id.image2));
            holder.holderView(convertView.findViewById(R.id.image3));
        }
        else {
            holder.holderView(convertView.findViewById(R.id.title));
            holder.holderView(convertView.findViewById(R.id.value));
        }
    }
    
    @Override
    public void initViewForRowAtIndexPath(SectionListAdapter.IndexPath indexPath, int type, WTViewHolder viewHolder)
    {
        if (type == ListRowType.SpotInfo_Header.ordinal()) {
            initHeaderViewData(viewHolder);
        }
        else if (type == ListRowType.SpotInfo_Detail.ordinal()) {
            TextView text = (TextView)viewHolder.findViewById(R.id.text);
            Map<String, Object> spot = null;
            if ((spot = getSpotInfo()) != null) {
                // Windows line breaks become plain newlines and outer whitespace is trimmed before
                // the description is shown.
                text.setText(spot.get("spotMobileContent").toString().replace("\r\n", "\n").trim());
            }
        }
        else if (type == ListRowType.SpotInfo_Tickets.ordinal()) {
            initTicketCell(viewHolder, indexPath.row);
        }
        else if (type == ListRowType.SpotInfo_Comment.ordinal()) {
            initCommentCell(viewHolder);
        }
        else if (type == ListRowType.SpotInfo_Signed.ordinal()) {
            initSignedCell(viewHolder);
        }
        else if (type == ListRowType.SpotInfo_WantGo.ordinal()) {
            initWantGoCell(viewHolder);
        }
        else {
            initTitleValue(viewHolder, indexPath.row);
        }
    }
    
    @Override
    public boolean hasSectionTitle(int section)
    {
        // Every section except the header at index 0 gets a title row, including sections that may
        // not exist for the current data.
        return (section == 1 || section == 2 || section == 3 || section == 4 || section==5);
    }
    
    @Override
    public void initViewForHeaderInSection(int section, int type, WTViewHolder viewHolder)
    {
        Map<String, Object> records;
        TextView text = (TextView)viewHolder.findViewById(R.id.text);
        if (section == 1) {
            text.setText( "景点介绍" );
        }
        else if( section==2 && section2Type==ListRowType.SpotInfo_Tickets ) {
            // The ticket count comes from the list size, while the other counts are the server's
            // "countNum" values printed as text.
            text.setText( String.format("票务优惠：（%d条）", getTickets().size()) );
        }
        else if( section==2 && section2Type==ListRowType.SpotInfo_Comment ) {
            text.setText( String.format("点评：（%s条）",
                    getComment().get("countNum").toString()) );
        }
        else if( section==2 && section2Type==ListRowType.SpotInfo_Signed ) {
            text.setText( String.format("签到：（%s条）",
                    getSigned().get("countNum").toString()) );
        }
        else if( section==2 && section2Type==ListRowType.SpotInfo_WantGo )
        {
            // The want-go count is read from the "been" block itself, not from its records list.
            records = getRecordMap().get("been");
            text.setText( String.format("TA们想去：（%s条）", records.get("countNum").toString()) );
        }
        else if( section==3 && section3Type==ListRowType.SpotInfo_Comment ) {
            text.setText( String.format("点评：（%s条）",
                    getComment().get("countNum").toString()) );
        }
        else if( section==3 && section3Type==ListRowType.SpotInfo_Signed ) {
            text.setText( String.format("签到：（%s条）",
                    getSigned().get("countNum").toString()) );
        }
        else if( section==3 && section3Type==ListRowType.SpotInfo_WantGo )
        {
            records = getRecordMap().get("been");
            text.setText( String.format("TA们想去：（%s条）", records.get("countNum").toString()) );
        }
        else if( section==4 && section3Type==ListRowType.SpotInfo_Comment && null != getSigned() ) {
            text.setText( String.format("签到：（%s条）",
                    getSigned().get("countNum").toString()) );
        }
        else if (getRecordMap().get("been") != null)
        {
            records = getRecordMap().get("been");
            text.setText( String.format("TA们想去：（%s条）", records.get("countNum").toString()) );
        }
    }
    
    @Override
    public boolean isNoneSelected(SectionListAdapter.IndexPath indexPath)
    {
        // Taps on the header section are not treated as row selections.
        return (indexPath.section == 0);
    }
    
    private Bundle makeBundle()
    {
        // Builds the shared extras for the comment, signed, upload and edit screens. spotName and
        // the three label keys are required; zoneName and mapPoint are added only when present.
        // Spot info must be loaded first.
        Bundle args = new Bundle();
        args.putInt("SpotId", spotId);
        args.putString("spotName", getSpotInfo().get("spotName").toString());
        if( null != getSpotInfo().get("zoneName") ) {
            args.putString("zoneName", getSpotInfo().get("zoneName").toString());
        }
        if( null != getSpotInfo().get("mapPoint") ) {
            args.putString("mapPoint", getSpotInfo().get("mapPoint").toString());
        }
        
        args.putString("label1", getSpotInfo().get("spotLandscapeAvgLabel").toString());
        args.putString("label2", getSpotInfo().get("spotEnvironementAvgLabel").toString());
        args.putString("label3", getSpotInfo().get("spotServiceAvgLabel").toString());
        return args;
    }
    
    private void onShowDescription()
    {
        // The description screen receives the full text without the line-break cleanup applied in
        // the list row.
        final String content = getSpotInfo().get("spotMobileContent").toString();
        final Intent intent = new Intent(this,
                WTClassReflex.Class("SpotDescriptionActivity", SpotDescriptionActivity.class));
        intent.putExtra("Description", content);
        intent.putExtra("spotName", getSpotInfo().get("spotName").toString());
        startActivity(intent);
    }
    
    private void onShowTicketInfo(int index)
    {
        final ArrayList<Map<String, Object>> tickets = getTickets();
        final ArrayList<Integer> ticketIds = new ArrayList<Integer>();
        final ArrayList<Integer> ticketTypes = new ArrayList<Integer>();
        // The two lists run in parallel: one entry per ticket, every type fixed at 1. "index"
        // marks the tapped ticket within them.
        for (Map<String, Object> ticket : tickets) {
            ticketIds.add( new Integer( ticket.get("ticketId").toString() ) );
            ticketTypes.add( new Integer(1) );
        }
        
        Intent intent = new Intent();
        intent.setClass(SpotInfoActivity.this,
                WTClassReflex.Class("TicketDetailActivity", TicketDetailActivity.class));
        intent.putExtra("layout", R.layout.listpage_activity_layout);
        intent.putExtra("tickets", ticketIds);
        intent.putExtra("types", ticketTypes);
        intent.putExtra("index", index);
        startActivity(intent);
    }
    
    private void onShowCommentList()
    {
        final Intent intent = new Intent(this,
                WTClassReflex.Class("SpotCommentListActivity", SpotCommentListActivity.class));
        intent.putExtras( makeBundle() );
        startActivity(intent);
    }
    
    private void onShowSignedList()
    {
        final Intent intent = new Intent(this,
                WTClassReflex.Class("SpotSignedListActivity", SpotSignedListActivity.class));
        intent.putExtras( makeBundle() );
        startActivity(intent);
    }
    
    private void onShowWantGoList()
    {
        Intent intent = new Intent(this,
                WTClassReflex.Class("SpotWantGoListActivity", SpotWantGoListActivity.class));
        // Unlike the other list screens, only the spot id is passed.
        intent.putExtra("SpotId", new Integer(spotId));
        startActivity(intent);
    }
    
    private void onServiceTelephoneCall()
    {
        Map<String, Object> spot = null;
        // A call is placed only when spot info and a phone value both exist.
        if ((spot = getSpotInfo()) != null && spot.get("spotServiceTelphone")!=null) {
            String strMobile = spot.get("spotServiceTelphone").toString();
            WTToolkit.onServiceTelephoneCall(strMobile, this, this);
        }
    }
    
    private void onCommentEdit()
    {
        final Intent intent = new Intent(this,
                WTClassReflex.Class("SpotCommentEditActivity", SpotCommentEditActivity.class));
        intent.putExtras( makeBundle() );
        startActivity(intent);
    }
    
    private void onSignedEdit()
    {
        final Intent intent = new Intent(this,
                WTClassReflex.Class("SpotSignedEditActivity", SpotSignedEditActivity.class));
        intent.putExtras( makeBundle() );
        startActivity(intent);
    }

    private void onUploadPicture()
    {
        final Intent intent = new Intent(this,
                WTClassReflex.Class("SpotUploadPictureActivity", SpotUploadPictureActivity.class));
        intent.putExtras( makeBundle() );
        // Request code 100 makes onActivityResult skip the reload for this screen.
        startActivityForResult(intent, 100);
    }
    
    private void onWantGoEvent()
    {
        Map<String, Object> params = new HashMap<String, Object>();
        // Tag 1 lets onResponsFailed show the already-added message. The zone id comes from the
        // default scene setting and the member id from the current login.
        params.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
        params.put("spotId", new Integer(spotId));
        params.put("memberId", new Integer(WTSettings.instance().memberId()));
        params.put("type", new Integer(3));
        params.put("fromPlat", new Integer(2));
        postRequest(1, "mobile/Commentsmoblie/saveCommentInfo", params, null);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result code 100 means the upload finished, and only a toast is shown. Every other return
        // reloads the spot unless it came from the upload request (code 100).
        if (resultCode == 100) { // 上传图片返回
            Toast.makeText(this, "上传图片成功", Toast.LENGTH_SHORT).show();
        }
        else {
            if( requestCode !=  100 )
            {
                requestActivityData();
            }
            
            // After login, result 3 replays the remembered tab action and result 2 shows a failure
            // toast. The reload above is sent before the replay.
            if(requestCode == WTSettings.LOGIN_REGISTER_REQUEST_CODE && resultCode==3){
                onTabChanged(selectedTabId);
            }
            else if(requestCode == WTSettings.LOGIN_REGISTER_REQUEST_CODE && 2 == resultCode){
                Toast.makeText(this, "登录或注册失败，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    private void onSoundShowEvent()
    {
        Rect listRect = new Rect();
        // The list's visible bottom edge is passed on as offsetY for the player screen.
        listView.getGlobalVisibleRect(listRect);
        
        if (getSpotInfo() != null)
        {
            String soundUrl = getSpotInfo().get("spotMobileSound").toString();
            if (null != soundUrl && soundUrl.length() > 0 && soundUrl.equals("null")==false)
            {
                // A leading slash is dropped before DEF_URL is prepended, so "/a.mp3" becomes
                // "a.mp3".
                if (soundUrl.startsWith("/")) {
                    soundUrl = soundUrl.substring(1);
                }
                
                startActivity(
                    new Intent(this, WTClassReflex.Class("MusicPlayActivity", MusicPlayActivity.class))
                        .putExtra("spotName", getSpotInfo().get("spotName").toString())
                        .putExtra("soundUrl", WTSettings.DEF_URL+soundUrl)
                        .putExtra("offsetY", listRect.bottom)
                    );
                    return;
            }
        }
        
        // Reached when there is no spot data or no usable sound path.
        Toast.makeText(this, "声音文件不存在！", Toast.LENGTH_SHORT).show();
    }
    
    @Override
    protected void onOtherNaviButtonEvent(View view)
    {
        // The header image opens the gallery for this spot. Other views open ImageShowDialog only
        // when they have the image id and a stored link, which the cell code sets only when a
        // photo is shown.
        if( view.getId() == R.id.spotImage ) {
            startActivity(
                    new Intent(this, WTClassReflex.Class("SpotPicturesGalleryActivity", SpotPicturesGalleryActivity.class))
                        .putExtra("spotId", new Integer(spotId))
                    );
        }
        else {
            String url = (String )view.getTag( R.string.ImageViewUrlTag );
            if( R.id.image == view.getId() && null != url ) {
                new ImageShowDialog(this, url).show();
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    public void onUHButton(View view)
    {
        // Expects loaded spot info with a "tickets" list. It opens ticket details for all tickets
        // without an "index" extra, unlike onShowTicketInfo.
        Map<String, Object> spotInfo = getSpotInfo();
        ArrayList<Map<String, Object>> tickets = (ArrayList<Map<String, Object>>)spotInfo.get("tickets");
        ArrayList<Integer> ticketIds = new ArrayList<Integer>();
        ArrayList<Integer> ticketTypes = new ArrayList<Integer>();
        for (Map<String, Object> ticket : tickets) {
            ticketIds.add( new Integer(ticket.get("ticketId").toString()) );
            ticketTypes.add( new Integer(1) );
        }
        
        Intent intent = new Intent();
        intent.setClass(SpotInfoActivity.this,
                WTClassReflex.Class("TicketDetailActivity", TicketDetailActivity.class));
        intent.putExtra("layout", R.layout.listpage_activity_layout);
        intent.putExtra("tickets", ticketIds);
        intent.putExtra("types", ticketTypes);
        startActivity(intent);
    }
}
