/*
 * Reuses SpotsListActivity as a list of traveller search results, swapping in its own row adapter
 * and search dialog after the parent's setup. Each page request posts the page number and the
 * default zone id to the member nickname search endpoint. Rows show an avatar, nickname, a sex
 * icon and the user's tag names joined by spaces. Tapping a row only shows a toast.
 */
package com.welsafen.activitys;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.search_result.SearchUserSearchDialog;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 驴友搜索结果列表
 *
 */
public class SearchUsersActivity extends SpotsListActivity {
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        
        // If the layout has no rightBtn, findViewById returns null and the resulting
        // NullPointerException is swallowed, so setContentView still succeeds for any layout.
        try{
            Button right = (Button)this.findViewById(R.id.rightBtn);
            right.setOnClickListener(mNaviButtonOnClickListener);
        }catch(NullPointerException e){
            
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Assigned after super.onCreate, so the parent's own setup runs with its earlier value.
        needSortByDistance = false;
        
        // Replaces whatever adapter the parent attached and also stores the new one in the
        // inherited adapter field.
        this.listView.setAdapter(adapter = new SearchUserListAdapter());
        
        this.searchClass = WTClassReflex.Class("SearchUserSearchDialog", SearchUserSearchDialog.class);
    }
    
    @Override
    protected void requestActivityData(int page) {
        Map<String,Object> body = new HashMap<String,Object>();
        
        body.put("nowPage", new Integer(page));
        body.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
        
        postRequest(0, "mobile/Searchmobile/searchMemberByNickName", body);
    }
   
    @Override
    protected void onListItemClick(int position) {
        Toast.makeText(this, "亲，暂不支持查看驴友哦。", Toast.LENGTH_SHORT).show();
        
    }

    public class SearchUserListAdapter extends WTListBaseAdapter {
        @Override
        protected View createItemView(int type){
            return inflater.inflate(R.layout.search_user_list_row,null);
        }
        
        @Override
        protected void initItemView(int index, int type, WTViewHolder holder){
            Map<String,Object> record = getRecords().get(index);
            
            ImageView userHeader = (ImageView)holder.findViewById(R.id.userHeader);
            TextView userName = (TextView)holder.findViewById(R.id.userName);
            ImageView sexImage = (ImageView)holder.findViewById(R.id.sexImage);
            TextView labels = (TextView)holder.findViewById(R.id.labels);
            
            // All three image slots are cleared so a recycled row does not show the previous
            // user's picture while the new one loads.
            userHeader.setBackgroundDrawable(null);
            userHeader.setImageDrawable(null);
            userHeader.setImageBitmap(null);
            
            Drawable defaultHeader = getResources().getDrawable(R.drawable.default_header);
            imageLoader.loadImage(record.get("facePhotoUrl").toString(), userHeader, null, defaultHeader);
            
            userName.setText(record.get("nickName").toString());
            // A sex value below 2 (for example 0 or 1) shows the male icon, and 2 or more shows
            // the female icon; a value that is not numeric makes parseInt throw.
            if(Integer.parseInt(record.get("sex").toString()) < 2){
                sexImage.setBackgroundResource(R.drawable.male);
            }else{
                sexImage.setBackgroundResource(R.drawable.female);
            }
            
            // Tags are expected as a list of maps each holding "tagName"; the cast is unchecked.
            ArrayList<Map<String,Object>> labeList = (ArrayList<Map<String,Object>>)record.get("tags");
            
            if(labeList != null && labeList.size() > 0){
                String labString = "";
                for(Map<String,Object> map:labeList){
                    // Only the first tag is taken without a leading space, so the tags "a" and "b"
                    // become "a b".
                    if(labString.length() <= 0){
                        labString = map.get("tagName").toString();
                    }else{
                        labString = labString + " "+map.get("tagName").toString();
                    }
                }
                
                labels.setText(labString);
            }else{
                // A missing or empty tag list shows the placeholder text instead of leaving the
                // previous row's tags.
                labels.setText("这家伙真懒，什么也没留下");
            }
        }
        
        @Override
        protected void initItemViewHolder(View v, int type, WTViewHolder holder){
            // These registrations let initItemView fetch the four views from the holder by id
            // instead of searching the row again.
            holder.holderView(v.findViewById(R.id.userHeader));
            holder.holderView(v.findViewById(R.id.userName));
            holder.holderView(v.findViewById(R.id.sexImage));
            holder.holderView(v.findViewById(R.id.labels));
        }
    }
}
