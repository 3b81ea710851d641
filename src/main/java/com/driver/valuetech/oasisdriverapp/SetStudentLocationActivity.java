package com.driver.valuetech.oasisdriverapp;

/**
 * Screen for adding a student's location, opened by a Home tile that starts disabled. Like
 * FuelManagement it shows its title, and Back returns to HomeActivity.
 */
public class SetStudentLocationActivity extends FuelManagement {

    @Override
    int title() {
        return R.string.Add_Student;
    }
}
