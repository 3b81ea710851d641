/*
 * Checks that CommonClass.sendPostData, CommonClass.oKHttpPost and Jsonfunctions.makeServiceCall
 * give null instead of throwing once the AppTest server is stopped, and that sendPostData gives a
 * reply while it runs.
 */
package com.driver.valuetech.oasisdriverapp.commonclass;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.driver.valuetech.oasisdriverapp.AppTest;
import com.driver.valuetech.oasisdriverapp.libs.Jsonfunctions;

import org.junit.Test;

public class CommonClassTest extends AppTest {

    @Test
    public void callsGiveTheReplyOrNullWhenTheServerIsDown() {
        CommonClass cc = new CommonClass(app);
        String body = "&emp_id=15&att_date=2026-01-01&in_status=1&in_time=07%3A00+AM&out_status=0&out_time=0";
        assertNotNull(cc.sendPostData("Attendance_api/staffAttendance", body));
        // stop() holds for the rest of the test, so all three calls after it meet no server.
        server.stop();
        assertNull(cc.sendPostData("Attendance_api/staffAttendance", body));
        assertNull(cc.oKHttpPost("BusCoordinates_api/insertCoordinates", "{\"bus_id\":\"7\"}"));
        assertNull(new Jsonfunctions().makeServiceCall(Config.ip + "Settings_api/latestVersion/For/driver/os/1", 1));
    }
}
