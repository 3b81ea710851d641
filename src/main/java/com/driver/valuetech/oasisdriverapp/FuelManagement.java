package com.driver.valuetech.oasisdriverapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Fuel screen, opened by a Home tile that starts disabled. It shows its title; Back returns to
 * HomeActivity, which finished itself when it opened this screen.
 */
public class FuelManagement extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(title());
        title.setTextSize(24);
        title.setGravity(Gravity.CENTER);
        setContentView(title);
    }

    int title() {
        return R.string.fuel;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
