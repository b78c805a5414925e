/*
 * Replaces the parent's panel button targets with a different set of screens and adds a login
 * flow. Button 6 opens the login screen when no member id is stored, and the user home otherwise.
 * A successful login result refreshes the slider and then opens the user home, while a failed one
 * shows a short message. The slides, the requests and the slide taps are all inherited unchanged.
 */
package com.welsafen.slidelayout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.norraria.R;
import com.welsafen.activitys.DestZoneListHomeActivity;
import com.welsafen.activitys.LoginOrRegisterActivity;
import com.welsafen.activitys.PhotosAlbumHomeActivity;
import com.welsafen.activitys.RecommendHomeActivity;
import com.welsafen.activitys.SpecialtyListActivity;
import com.welsafen.activitys.SpotsListActivity;
import com.welsafen.activitys.UserHomeActivity;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;

public class CenterSlideActivityEx extends CenterSlideActivity {

    /**
     * Request codes for the two screens started for a result; onActivityResult only reacts to
     * LOGIN_OR_REGISTER.
     */
    private static final int LOGIN_OR_REGISTER = 1000;
    private static final int USER_HOME = 1001;

    @Override
    protected void onPanelButtonEvent(View v){
        if (v.getId() == R.id.wTImageButton1){
            // These branches start screens through the inflater's context cast to this class, so
            // that context must be this activity.
            Intent intent = new Intent(inflater.getContext(), WTClassReflex.Class("DestZoneListHomeActivity", DestZoneListHomeActivity.class));
            ((CenterSlideActivityEx)inflater.getContext()).startActivity(intent);
        }
        else if (v.getId() == R.id.wTImageButton2){
            //玩转
            Intent intent = new Intent(inflater.getContext(), WTClassReflex.Class("RecommendHomeActivity", RecommendHomeActivity.class));
            ((CenterSlideActivityEx)inflater.getContext()).startActivity(intent);
        }
        else if (v.getId() == R.id.wTImageButton3){
            Intent intent = new Intent(inflater.getContext(), WTClassReflex.Class("PhotosAlbumHomeActivity", PhotosAlbumHomeActivity.class));
            ((CenterSlideActivityEx)inflater.getContext()).startActivity(intent);
        }
        else if (v.getId() == R.id.wTImageButton4){
            // Buttons 4 and 5 open the same spots list in the default scene zone: button 4 preset
            // for type 5 with the price unit, and button 5 for type 2 with the price title.
            Intent intent = new Intent(inflater.getContext(), WTClassReflex.Class("SpotsListActivity", SpotsListActivity.class));
            Bundle bundle = new Bundle();
            bundle.putString("activity_title", "酒店住宿");
            bundle.putBoolean("isShowPriceUnit", true);
            bundle.putInt("zoneId", WTSettings.instance().defaultSenceId());
            bundle.putIntArray("types",  new int[]{5});
            intent.putExtras(bundle);
            ((CenterSlideActivityEx)inflater.getContext()).startActivity(intent);
        }else if (v.getId() == R.id.wTImageButton5){
            Intent intent = new Intent(inflater.getContext(), WTClassReflex.Class("SpotsListActivity", SpotsListActivity.class));
            Bundle bundle = new Bundle();
            bundle.putString("activity_title", "餐饮美食");
            bundle.putBoolean("isShowPriceTitle", true);
            bundle.putInt("zoneId", WTSettings.instance().defaultSenceId());
            bundle.putIntArray("types",  new int[]{2});
            intent.putExtras(bundle);
            startActivity(intent);
        }else if (v.getId() == R.id.wTImageButton6){
            // A member id below 0 is taken as not logged in; the parent's login reply is what
            // stores a real id.
            if ( WTSettings.instance().memberId() < 0) {
                startActivityForResult(new Intent(inflater.getContext(), WTClassReflex.Class("LoginOrRegisterActivity", LoginOrRegisterActivity.class)), LOGIN_OR_REGISTER);
            }else {
                Intent intent = new Intent(inflater.getContext(), WTClassReflex.Class("UserHomeActivity", UserHomeActivity.class));
                startActivityForResult(intent, USER_HOME);
            }
        }else{
            Intent intent = new Intent(inflater.getContext(), WTClassReflex.Class("SpecialtyListActivity",SpecialtyListActivity.class));
            startActivity(intent);
        }
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Result code 3 from the login screen counts as success: the slider is redrawn and the
        // user home opened next. Result code 2 shows a failure message, and any other result,
        // including every result from USER_HOME, is ignored.
        if (requestCode == LOGIN_OR_REGISTER && resultCode == 3) {
            adapter.notifyDataSetChanged();
            Intent intent = new Intent(this, WTClassReflex.Class("UserHomeActivity", UserHomeActivity.class));
            startActivityForResult(intent, USER_HOME);
        }else if (requestCode == LOGIN_OR_REGISTER && 2 == resultCode) {
            Toast.makeText(this, "登录或注册失败，请稍后再试！", Toast.LENGTH_SHORT).show();
        }
    }



}
