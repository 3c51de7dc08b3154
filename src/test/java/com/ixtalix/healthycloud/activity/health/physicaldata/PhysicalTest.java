/*
 * Exercises the physical-data screens: charts and lists of saved readings, manual entry of blood
 * pressure, glucose and weight, and the iHealth device flow from search to measurement to result.
 * Readings are seeded with save, which writes through HealthyPhysicalService and waits on a
 * Result; the server keeps them per user under readings, in save order. Device tests steer the
 * search and the measured values through ihealth.* system properties, which noDevices clears after
 * each test so one test's devices never reach the next. Each step hands over by Intent, so the
 * tests read the started intent and build the next activity from it.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.service.HealthyPhysicalService;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PhysicalTest extends ServerTest {

    /**
     * An explicit intent for the given activity class, to which tests add their extras.
     */
    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    /**
     * System properties live for the whole JVM, so the device list and canned readings must be
     * cleared after every test.
     */
    @After
    public void noDevices() {
        System.clearProperty("ihealth.devices");
        System.clearProperty("ihealth.reading.HS4S");
        System.clearProperty("ihealth.reading.BP3L");
        System.clearProperty("ihealth.reading.BG5");
    }

    /**
     * kind picks the sort of reading, as the charts below show: 1 blood pressure with an optional
     * heart rate, 2 glucose, 3 weight with a height; time may be given with unpadded fields.
     */
    private void save(String heartRate, String time, String high, String low, String kind, String type1, String value,
            int height) {
        Result r = new Result();
        HealthyPhysicalService s = new HealthyPhysicalService();
        s.savePhysicalData(heartRate, time, high, low, kind, type1, "", value, height);
        s.setResultListener(r);
        // Waits for the listener so the reading is stored before any screen loads it.
        r.await();
    }

    /**
     * The signed-in user's stored readings in save order; tests may edit them in place to shape
     * what the screens load.
     */
    private JSONArray readings(String mobile) throws Exception {
        return server.state.users.get(mobile).getJSONArray("readings");
    }

    @Test
    public void overviewChartsTheSavedReadingsAndOffersToAdd() {
        signIn();
        save("72", "2026-12-1 8:5", "128", "82", "1", "", "", 0);
        save("", "2026-12-2 8:5", "135", "85", "1", "", "", 0);
        save("", "2026-12-2 9:0", "", "", "2", "2", "7.8", 0);
        save("", "2026-12-3 9:0", "", "", "3", "", "65.5", 170);
        PhysicalMainActivity a = Robolectric.buildActivity(PhysicalMainActivity.class).setup().get();
        LineChart blood = a.findViewById(R.id.lineChart_physical_blood);
        LineChart heart = a.findViewById(R.id.lineChart_physical_heart);
        LineChart glucose = a.findViewById(R.id.lineChart_physical_glucose);
        LineChart weight = a.findViewById(R.id.lineChart_physical_weight);
        // The four charts fill asynchronously, each getting data only once its readings have
        // arrived.
        waitFor(() -> blood.getData() != null && heart.getData() != null && glucose.getData() != null
                && weight.getData() != null);
        // Blood pressure gives two data sets with one point per reading; the first point of the
        // first set is 128, the older reading's high value, and sits at x index 1, not 0.
        assertEquals(2, blood.getData().getDataSets().size());
        assertEquals(2, blood.getData().getDataSets().get(0).getYVals().size());
        // the oldest first, in the rising order the chart reads
        assertEquals(128f, blood.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0.01f);
        assertEquals(1, blood.getData().getDataSets().get(0).getYVals().get(0).getXIndex());
        assertEquals(1, heart.getData().getDataSets().get(0).getYVals().size());   // the reading with a pulse
        assertEquals(65.5f, weight.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0.01f);

        // The add button opens a chooser dialog whose blood entry starts PhysicalChooseBlood.
        a.findViewById(R.id.add_physical_data).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.physical_choose_blood).performClick();
        assertEquals(PhysicalChooseBlood.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyOfWeightShowsTheBmi() throws Exception {
        String mobile = signIn();
        // Three weights at height 175: 70 gives 70 / 1.75² = 22.86, shown as 22.9, and 72 gives
        // 23.51, shown as 23.5.
        save("", "2026-12-3 9:0", "", "", "3", "", "70", 175);
        save("", "2026-12-3 9:0", "", "", "3", "", "72", 175);   // the same minute: the newest comes first
        save("", "2026-12-2 9:0", "", "", "3", "", "72", 175);
        // The third saved reading gets height 175.5, so its BMI is 72 / 1.755² = 23.38, shown as
        // 23.4, which checks that a height with decimals is read.
        readings(mobile).getJSONObject(2).put("height", "175.5");   // a height kept with decimals
        PhysicalDataList a = Robolectric.buildActivity(PhysicalDataList.class,
                intent(PhysicalDataList.class).putExtra("type", "weight")).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        // Five items for three readings: rows 1 to 3 hold them newest first, so the second 72
        // comes first, then 70, then the older 72 at 175.5.
        waitFor(() -> lv.getAdapter().getCount() == 5);
        assertEquals("23.4  BMI", text(row(lv, 3), R.id.type));
        assertEquals("23.5  BMI", text(row(lv, 1), R.id.type));
        assertEquals("22.9  BMI", text(row(lv, 2), R.id.type));
        // The time is shown with zero-padded fields and no seconds.
        assertEquals("2026-12-03 09:00", text(row(lv, 1), R.id.time));
    }

    @Test
    public void manualBloodPressureIsRatedAndSaved() throws Exception {
        String mobile = signIn();
        PhysicalHandBlood hand = Robolectric.buildActivity(PhysicalHandBlood.class).setup().get();
        // Saving with nothing typed is refused with a toast, and typing 310 into the systolic
        // field alone raises the 300 mmHg limit toast without any save click.
        hand.findViewById(R.id.btn_save).performClick();
        assertEquals("血压值不能为空！", lastToast());
        ((EditText) hand.findViewById(R.id.tv_high_pressure)).setText("310");
        assertEquals("收缩压值不能超过300mmHg", lastToast());
        ((EditText) hand.findViewById(R.id.tv_high_pressure)).setText("135");
        ((EditText) hand.findViewById(R.id.tv_low_pressure)).setText("88");
        ((EditText) hand.findViewById(R.id.tv_heart_rate)).setText("70");
        hand.findViewById(R.id.btn_save).performClick();
        // A valid entry is not saved here; it starts the result screen, which rates 135/88 and
        // saves only when its own save button is clicked.
        Intent toResult = shadowOf(hand).getNextStartedActivity();
        PhysicalDeviceTestResultActivity result = Robolectric.buildActivity(PhysicalDeviceTestResultActivity.class,
                toResult).setup().get();
        assertEquals("正常偏高", text(result, R.id.tv_result_assess));
        result.findViewById(R.id.btn_save).performClick();
        // The save button turning disabled marks the save as done; the stored reading keeps its
        // values as strings.
        waitFor(() -> !result.findViewById(R.id.btn_save).isEnabled());
        assertEquals("135", readings(mobile).getJSONObject(0).getString("pressHigh"));
        assertEquals("70", readings(mobile).getJSONObject(0).getString("heartRate"));
    }

    @Test
    public void manualGlucoseTakesTwoDigitValuesAndSavesItsTiming() throws Exception {
        String mobile = signIn();
        PhysicalDeviceTestResultBG5Activity a = Robolectric.buildActivity(PhysicalDeviceTestResultBG5Activity.class,
                intent(PhysicalDeviceTestResultBG5Activity.class).putExtra("result", "")).setup().get();
        EditText value = a.findViewById(R.id.edt_result);
        assertEquals("5.2", value.getText().toString());
        value.setText("");
        // Setting each prefix in turn mimics typing one key at a time, so each partial value, such
        // as 12., passes through the field's checks; the full 12.5 must survive.
        for (String typed : new String[] {"1", "12", "12.", "12.5"}) {
            value.setText(typed);
        }
        assertEquals("12.5", value.getText().toString());
        ((android.widget.Spinner) a.findViewById(R.id.choose_type)).setSelection(2);
        // Idling the main looper lets the spinner's selection be delivered before the save, so the
        // saved type is 2.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_save).performClick();
        waitFor(a::isFinishing);
        assertEquals("12.5", readings(mobile).getJSONObject(0).getString("value"));
        assertEquals("2", readings(mobile).getJSONObject(0).getString("type"));
    }

    @Test
    public void manualWeightWithDecimalsGivesTheBmiAndIsSaved() throws Exception {
        String mobile = signIn();
        PhysicalHandWeight hand = Robolectric.buildActivity(PhysicalHandWeight.class).setup().get();
        ((EditText) hand.findViewById(R.id.edt_weight)).setText("65.");
        ((EditText) hand.findViewById(R.id.edt_weight)).setText("65.5");
        hand.findViewById(R.id.btn_save).performClick();
        Intent toResult = shadowOf(hand).getNextStartedActivity();
        assertEquals("65.5", toResult.getStringExtra("result"));
        PhysicalDeviceTestResultHS4SActivity result = Robolectric.buildActivity(
                PhysicalDeviceTestResultHS4SActivity.class, toResult).setup().get();
        // 65.5 / 1.70² = 22.66, shown as 22.7.
        assertEquals("22.7", text(result, R.id.bmi_value));   // height 170 by default
        result.findViewById(R.id.btn_save).performClick();
        // readings appears for the user once the save has reached the server.
        waitFor(() -> server.state.users.get(mobile).optJSONArray("readings") != null);
        assertEquals("65.5", readings(mobile).getJSONObject(0).getString("value"));
    }

    /** Searches for devices of one type and picks the first found; returns the screen it opens. */
    private Intent findAndConnect(String type) {
        // The search screen needs Bluetooth on, so the shadow adapter is enabled before it starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PhysicalDeviceSearchBP3L search = Robolectric.buildActivity(PhysicalDeviceSearchBP3L.class,
                intent(PhysicalDeviceSearchBP3L.class).putExtra("type", type)).setup().get();
        // The search shows a dialog listing the found devices; it is awaited until that list view
        // exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ihealth_device_list) != null);
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.ihealth_device_list);
        // The asked type must be the first row even when ihealth.devices also lists other types.
        assertEquals(type, text(row(devices, 0), R.id.type_name));
        shadowOf(devices).performItemClick(0);
        // peek leaves the intent in place so that getNextStartedActivity can still return it.
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void scaleWeighingEndsInItsResult() {
        signIn();
        // ihealth.devices lists devices in reach as TYPE:MAC pairs separated by commas; HS4S is
        // second here, yet findAndConnect expects it as the first row.
        System.setProperty("ihealth.devices", "BP3L:8CDE52112233,HS4S:004D3221AABB");
        // The canned scale reading is shown on the scale screen and then passed on as the result
        // extra.
        System.setProperty("ihealth.reading.HS4S", "70.0");
        Intent toScale = findAndConnect("HS4S");
        assertEquals(PhysicalDeviceTestHS4.class.getName(), toScale.getComponent().getClassName());
        assertEquals("004D3221AABB", toScale.getStringExtra("mac"));
        PhysicalDeviceTestHS4 scale = Robolectric.buildActivity(PhysicalDeviceTestHS4.class, toScale).setup().get();
        // The scale screen moves on by itself once its reading arrives; no button is clicked.
        waitFor(() -> shadowOf(scale).peekNextStartedActivity() != null);
        assertEquals("70.0", text(scale, R.id.value));
        Intent result = shadowOf(scale).getNextStartedActivity();
        assertEquals(PhysicalDeviceTestResultHS4SActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("70.0", result.getStringExtra("result"));
    }

    @Test
    public void bloodPressureMonitorMeasuresIntoItsResult() {
        signIn();
        System.setProperty("ihealth.devices", "BP3L:8CDE52112233");
        // The reading is high/low/pulse, split into the three extras checked below.
        System.setProperty("ihealth.reading.BP3L", "128/82/72");
        Intent toMeasure = findAndConnect("BP3L");
        assertEquals(PhysicalDeviceInfoActivity.class.getName(), toMeasure.getComponent().getClassName());
        PhysicalDeviceInfoActivity measure = Robolectric.buildActivity(PhysicalDeviceInfoActivity.class, toMeasure)
                .setup().get();
        // Measuring starts on btn_start; the screen finishes after starting the result screen.
        measure.findViewById(R.id.btn_start).performClick();
        waitFor(measure::isFinishing);
        Intent result = shadowOf(measure).getNextStartedActivity();
        assertEquals("128", result.getStringExtra("highPressure"));
        assertEquals("82", result.getStringExtra("lowPressure"));
        assertEquals("72", result.getStringExtra("pulse"));
    }

    @Test
    public void glucoseMeterMeasuresIntoItsResult() {
        signIn();
        System.setProperty("ihealth.devices", "BG5:A4C138AABBCC");
        // The meter's reading comes back unchanged as the result extra.
        System.setProperty("ihealth.reading.BG5", "6.1");
        Intent toMeasure = findAndConnect("BG5");
        PhysicalDeviceTestBG5Activity measure = Robolectric.buildActivity(PhysicalDeviceTestBG5Activity.class,
                toMeasure).setup().get();
        measure.findViewById(R.id.btn_start).performClick();
        waitFor(measure::isFinishing);
        assertEquals("6.1", shadowOf(measure).getNextStartedActivity().getStringExtra("result"));
    }

    @Test
    public void aDeviceNotInReachFailsToConnect() {
        // Only a BP5 is in reach while BP3L is sought, and no sign-in is done since only the
        // search message is watched.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        System.setProperty("ihealth.devices", "BP5:8CDE52110000");
        PhysicalDeviceSearchBP3L search = Robolectric.buildActivity(PhysicalDeviceSearchBP3L.class,
                intent(PhysicalDeviceSearchBP3L.class).putExtra("type", "BP3L")).setup().get();
        waitFor(() -> "再试一次".equals(text(search, R.id.tv_info)));   // nothing of that type found
    }
}
