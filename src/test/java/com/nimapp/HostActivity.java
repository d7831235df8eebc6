/* The example host's activity: it shows TelFragment and keeps what the fragment reports. */
package com.nimapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanberen.nimavchatlibrary.ui.fragment.TelFragment;
import com.lanberen.nimavchatlibrary.util.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each listener callback by name, in call order. The tests compare the list as a string
 * such as "[accept, audioPermission]".
 */
public class HostActivity extends AppCompatActivity implements TelFragment.TelVRListener {

    public final List<String> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment gets the account signed in when the host is created and is placed over the
        // whole content view.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, TelFragment.getInstance(OtherUtils.getAccid())).commit();
    }

    @Override
    public void reject() {
        events.add("reject");
    }

    @Override
    public void accept() {
        events.add("accept");
    }

    @Override
    public void audioPermission() {
        events.add("audioPermission");
    }
}
