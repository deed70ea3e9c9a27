/*
 * Settings screen for driving mode, backed by the "MyPrefs" preferences that the service and
 * receiver also read. The main switch stores "driveKey" and starts or stops CallManagerService.
 * The radio group stores the chosen button id under "radioKey" and, for bike and car, writes a
 * preset reply under "messageKey"; the custom choice shows a text box whose contents the update
 * button saves. initilizeView restores widgets and attaches listeners, and updateView shows or
 * hides the extra controls from the stored values, so each listener writes preferences first and
 * then calls updateView.
 */
package com.syrafen.drivesafely;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Driving#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Driving extends Fragment implements CompoundButton.OnCheckedChangeListener,RadioGroup.OnCheckedChangeListener,View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * CallReceiver and CallManagerService read these same key names, so a rename must be made on
     * both sides.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String driveSwitch = "driveKey";
    public static final String message = "messageKey";
    public static final String selectedRadio = "radioKey";
    private String mParam1;
    private String mParam2;
    private View view;
    SharedPreferences sharedpreferences;
    Intent callManagerServive = null;

    public Driving() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Driving.
     */
    public static Driving newInstance(String param1, String param2) {
        Driving fragment = new Driving();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_driving, container, false);

        // The font is loaded from the app's assets each time the view is created and is applied to
        // every labelled widget.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "waltographUI.ttf");
        ((TextView) view.findViewById(R.id.sw_main)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.rb_bike)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.rb_car)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.rb_custom)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.notify)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.read)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.btn_update)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.hd1)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.havi)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.easy)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.et_message)).setTypeface(typeface);

        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, getContext().MODE_PRIVATE);
        initilizeView();
        updateView();
        return view;
    }

    private void initilizeView(){
        ((Switch) view.findViewById(R.id.sw_main)).setChecked(sharedpreferences.getBoolean(driveSwitch, false));
        if (sharedpreferences.getBoolean(driveSwitch, false)) {
            ((LinearLayout) view.findViewById(R.id.hiddenlayout)).setVisibility(View.VISIBLE);
            ((RadioGroup) view.findViewById(R.id.rg_selection)).check(sharedpreferences.getInt(selectedRadio, R.id.rb_bike));
            ((EditText) view.findViewById(R.id.et_message)).setText(sharedpreferences.getString(message, ""));
        }
        ((Switch) view.findViewById(R.id.sw_main)).setOnCheckedChangeListener(this);
        ((RadioGroup) view.findViewById(R.id.rg_selection)).setOnCheckedChangeListener(this);
        ((CheckBox) view.findViewById(R.id.notify)).setChecked(sharedpreferences.getBoolean("noti",true));
        ((CheckBox) view.findViewById(R.id.notify)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    sharedpreferences.edit().putBoolean("noti",true).apply();
                else
                    sharedpreferences.edit().putBoolean("noti",false).apply();
            }
        });
        ((CheckBox) view.findViewById(R.id.read)).setChecked(sharedpreferences.getBoolean("read",true));
        ((CheckBox) view.findViewById(R.id.read)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    sharedpreferences.edit().putBoolean("read",true).apply();
                else
                    sharedpreferences.edit().putBoolean("read",false).apply();
            }
        });
        ((Button) view.findViewById(R.id.btn_update)).setOnClickListener(this);
    }

    /**
     * Visibility is chosen only from stored values. With driveKey off the whole options block is
     * hidden; with it on, the saved radio and message are restored, and the message box and update
     * button show only for the custom choice.
     */
    private void updateView(){
        if (sharedpreferences.getBoolean(driveSwitch, false)) {
            ((LinearLayout) view.findViewById(R.id.hiddenlayout)).setVisibility(View.VISIBLE);
            ((RadioGroup) view.findViewById(R.id.rg_selection)).check(sharedpreferences.getInt(selectedRadio, R.id.rb_bike));
            ((EditText) view.findViewById(R.id.et_message)).setText(sharedpreferences.getString(message, ""));
            // For the custom choice the box is emptied after the saved text was filled in above,
            // so the user starts from a blank box.
            if (((RadioButton) view.findViewById(R.id.rb_custom)).isChecked()) {
                ((EditText) view.findViewById(R.id.et_message)).setText("");
                ((EditText) view.findViewById(R.id.et_message)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btn_update)).setVisibility(View.VISIBLE);
            }else{
                ((EditText) view.findViewById(R.id.et_message)).setVisibility(View.GONE);
                ((Button) view.findViewById(R.id.btn_update)).setVisibility(View.GONE);
            }
        }else
            ((LinearLayout) view.findViewById(R.id.hiddenlayout)).setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is written before updateView, which reads it back from preferences rather than
        // from the switch.
        sharedpreferences.edit().putBoolean(driveSwitch, isChecked).commit();
        updateView();
        if (isChecked) {
            String msg = ((RadioGroup) view.findViewById(R.id.rg_selection)).getCheckedRadioButtonId() == R.id.rb_bike?"I Am Driving Bike!":"I Am Driving Car";
            startCallManagerService(msg);
        }else {
            stopCallManagerService();
        }
    }
    private void stopCallManagerService(){
        getActivity().stopService(new Intent(getActivity(), CallManagerService.class));
    }

    private void startCallManagerService(String Message){
        // Starting a service that is already running only calls its onStartCommand again, which
        // replaces its Timer.
        getActivity().startService(new Intent(getActivity(), CallManagerService.class));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every change stores the checked id. Only bike and car overwrite the reply, so switching
        // to custom keeps the previous preset until the user saves their own text.
        sharedpreferences.edit().putInt(selectedRadio, checkedId).apply();
        if (checkedId == R.id.rb_bike) {
            sharedpreferences.edit().putString(message, "Sorry, I am driving bike right now. Please do call back at some time. !").apply();
            updateView();
        } else if (checkedId == R.id.rb_car) {
            sharedpreferences.edit().putString(message, "Sorry, I am driving car right now. Please do call back at some time. !").apply();
            updateView();
        } else {
            updateView();
        }
    }

    @Override
    public void onClick(View v) {
        // The text is saved only while the custom choice is checked, and CallReceiver sends
        // whatever string is stored under this key.
        if(((RadioButton) view.findViewById(R.id.rb_custom)).isChecked()){
            sharedpreferences.edit().putString(message,((EditText) view.findViewById(R.id.et_message)).getText().toString()).apply();
            Toast.makeText(getContext().getApplicationContext(), "Message Updated !", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading preferences here shows changes made while the screen was paused.
        initilizeView();
    }
}
