/*
 * Settings screen for signal notifications. It has one switch per currency symbol, built at
 * runtime, plus hide_all, sound and vibration switches from the layout, all stored as booleans in
 * the "notifications" preferences file that FirebaseMessagingService reads. Symbol, sound and
 * vibration values default to on when unsaved, and hide_all defaults to off, matching the service.
 * A tap on a symbol switch saves it under its tag, which is the symbol. hide_all disables every
 * symbol switch while it is on, and select_all sets and saves them all at once.
 */
package st.obrotro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class Notification extends AppCompatActivity {
    private LinearLayout btns_layout;
    private  Context mcontext;
    /**
     * Keeps the "setting_save" key from being written more than once per activity instance.
     */
    private boolean setting_save = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mcontext = this;
        // Both the framework and support action bars are null-checked, because which one exists
        // depends on the theme.
        if(getActionBar() != null)
            getActionBar().setTitle("Notification Setting");
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle("Notification Setting");
        btns_layout = findViewById(R.id.btns_layout);
        create_btns();
    }

    public void create_btns(){
        String[] strings ={ "AUDCAD","AUDCHF","AUDJPY","AUDNZD","AUDUSD","CADJPY","CHFJPY","EURAUD","EURCAD",
                "EURCHF","EURGBP","EURJPY","EURNZD","EURUSD","GBPAUD","GBPCHF","GBPJPY","GBPNZD","GBPUSD",
                "NZDJPY","NZDUSD","USDCAD","USDCHF","USDJPY","XAGUSD","XAUUSD"};
        for(String string : strings){

            // The ContextThemeWrapper applies the currency_alert style to each generated switch.
            Switch swtch = new Switch(new ContextThemeWrapper(this, R.style.currency_alert));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(5,5,5, 5);
            swtch.setLayoutParams(params);
            swtch.setText(string);
            // The tag holds the symbol and is later used by save_state as the preference key.
            swtch.setTag(string);
            swtch.setOnClickListener(clicks);
            // get_state defaults to true, so a symbol never saved shows as on.
            boolean state = get_state(string);
            swtch.setChecked(state);
            btns_layout.addView(swtch,params);
        }

        Switch hide_all = findViewById(R.id.hide_all);
        Switch sound = findViewById(R.id.sound);
        Switch vibration = findViewById(R.id.vibration);

        SharedPreferences reg_app = mcontext.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        // A missing "hide_all" reads as off, the default the messaging services use.
        if (reg_app.getBoolean("hide_all", false)) {
            // Only a stored true value changes the UI here. The symbol switches are disabled but
            // keep their saved values.
            hide_all.setChecked(true);
            enable_all_btns(false);
        }

        // Sound and vibration are only ever checked here, never unchecked, so their off state
        // comes from the layout.
        if (get_state("sound")) {
            sound.setChecked(true);
        }
        if (get_state("vibration")) {
            vibration.setChecked(true);
        }
    }

    /**
     * Enables or disables every child of btns_layout, which holds the generated symbol switches.
     */
    public void enable_all_btns(boolean state){
        for (int i =0 ; i< btns_layout.getChildCount() ; i++){
            View child = btns_layout.getChildAt(i);
            if(state)
                child.setEnabled(true);
            else
                child.setEnabled(false);
        }


    }

    /**
     * Saves the passed switch's state under hide_all. While it is on, the symbol switches are
     * disabled; their stored values stay as they are, so turning it off brings them back
     * unchanged.
     */
    public void change_currency(View v){
        Switch sw = (Switch) v;
        if (sw.isChecked()) {

            enable_all_btns(false);
            save_currency("hide_all",true);

        }else{
            enable_all_btns(true);
            save_currency("hide_all",false);

        }

     }

     public void sound_setting(View v){
         Switch sw = (Switch) v;
         if(sw.isChecked()){
             save_currency("sound",true);
         }else
             save_currency("sound",false);

     }

    public void vibrate_setting(View v){
        Switch sw = (Switch) v;
        if(sw.isChecked()){
            save_currency("vibration",true);
        }else
            save_currency("vibration",false);
    }

        /**
         * Marks that settings have been touched and saves the clicked symbol's switch.
         */
        View.OnClickListener clicks = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The "setting_save" key persists after the activity ends, while the field resets with
            // each new instance.
            if(!setting_save){
                setting_save = true;
                save_currency("setting_save",true);
            }
            Switch sw = (Switch) v;
            save_state(sw);
        }
    };

    public void select_all(View v){
        TextView b = (TextView)v;
        // The view must carry a tag: "all" turns every symbol on, and any other tag turns them all
        // off.
        if(b.getTag().equals("all")){
            select_all_btns(true);
        }else
            select_all_btns(false);

    }

    public void select_all_btns(boolean all){
        for (int i =0 ; i< btns_layout.getChildCount() ; i++){
            View child = btns_layout.getChildAt(i);
            // The cast assumes every child of btns_layout is a Switch.
            Switch sw = (Switch) child;
            if(all)
                sw.setChecked(true);
            else
                sw.setChecked(false);

            // setChecked does not fire the click listener, so each switch is saved explicitly
            // here, and setting_save is not touched.
            save_state(sw);

        }
    }

    public void system_notitication(View v){
        MyLib lib = new MyLib();
        lib.open_notification_setting(this);
    }

    private void save_state(Switch sw){
        String tag = sw.getTag().toString();
        boolean state = sw.isChecked();
        save_currency(tag, state);
    }

     /**
      * apply updates the in-memory preferences at once and writes to disk in the background, so a
      * following get_state already sees the new value.
      */
     public void save_currency(String symbol , boolean state){
        SharedPreferences reg_app = mcontext.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = reg_app.edit();
        edit.putBoolean(symbol,state);
        edit.apply();


     }

     /**
      * Unsaved keys read as true, which also covers the sound and vibration defaults.
      */
     private boolean get_state(String symbol){
        SharedPreferences reg_app = mcontext.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        return reg_app.getBoolean(symbol,true);
     }
}
