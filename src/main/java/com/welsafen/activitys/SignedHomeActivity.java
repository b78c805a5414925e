package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.welsafen.uikit.WTClassReflex;

/**
 * 已签到显示
 * 
 * 
 */
public class SignedHomeActivity extends SpotsListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab starts this screen without extras, and the spot list requests nothing without
        // spot types: check-ins are offered for every type.
        getIntent().putExtra("types", new int[]{1, 2, 3, 4, 5});
        super.onCreate(savedInstanceState);
        
        setTitle("到此一游");
        // The right button opens the list of people who checked in.
        showRightNaviButton("他们来过", true);
        
        isHiddenPrice = true;
    }
    
    @Override
    protected void onRightNaviButtonEvent() {
        Intent intent = new Intent(this,WTClassReflex.Class("ZoneSignedListActivity", ZoneSignedListActivity.class));
        startActivity(intent);
    }
}
