/*
 * Exercises native services the way page script reaches them. Most tests go through call, which
 * wraps a Service.method name and JSON params into XService.call, and then read the javascript:
 * URL the service loaded through lastScript. Others call the bridge object directly, answer
 * permission prompts, feed accelerometer events and camera frames, or pick from a popup list.
 * rootPage, activity, controller and root come from AppTest. withAccelerometer must run before
 * shake, which uses the sensor fields it sets.
 */
package com.draveto.summer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.draveto.summer.control.twodcode.SummerTwoDCode;
import com.draveto.summer.core.WebContainer;
import com.draveto.summer.summerbridge.SummerExposedJsApi;
import com.galnovex.uap.service.speech.OpenSpeechService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

/** J12-J19, J24: native services as pages reach them, through XService and the JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends AppTest {


    private void call(String method, String params) throws Exception {
        // Builds ["method",params]; params is pasted in as raw JSON, so it must already be an
        // object literal.
        Pages.exec(rootPage, "XService", "call", "[\"" + method + "\"," + params + "]");
    }

    private String lastScript() {
        // Callbacks reach the page as javascript: URLs passed to loadUrl, so the last loaded URL
        // is the last callback script run.
        return shadowOf(rootPage).getLastLoadedUrl();
    }

    @Test
    public void callRunsTheServiceAndAnswersThePageCallbackOrItsError() throws Exception {
        call("UMEMMService.getLocalApp", "{\"callback\":\"done()\",\"error\":\"failed()\"}");
        // The callback's empty parentheses are filled with the result, and the call is wrapped in
        // a try/catch that alerts on error.
        assertEquals("javascript:try{done({\"apps\":[]})}catch(e){alert(e)}", lastScript());

        call("UMEMMService.getApps", "{\"callback\":\"done()\"}");
        // With no server configured, the service still answers the callback and carries the
        // problem in statuscode.
        assertTrue(lastScript(), lastScript().contains("\"statuscode\":\"EMM server not configured\""));

        call("Nope.open", "{\"callback\":\"done()\",\"error\":\"failed()\"}");
        // An unknown service, an unknown method or a name without a dot all go to the error
        // callback as err_msg, rather than throwing.
        assertEquals("javascript:try{failed({'err_msg':\"service not found: Nope\"})}catch(e){alert(e)}", lastScript());
        call("SummerDevice.nope", "{\"error\":\"failed()\"}");
        assertTrue(lastScript(), lastScript().contains("method not found: SummerDevice.nope"));
        call("nodot", "{\"error\":\"failed()\"}");
        assertTrue(lastScript(), lastScript().contains("service name must be Service.method"));
    }

    @Test
    public void callbackTextKeepsPercentSignsAndDropsSingleQuotes() throws Exception {
        call("UMEMMService.writeConfig", "{\"host\":\"127.0.0.1\",\"port\":\"1\"}");
        call("UMEMMService.login", "{\"username\":\"it's 50%\",\"password\":\"p\",\"callback\":\"done()\"}");
        // Traced: the username it's 50% comes back as its 50%25. The single quote is removed, and
        // the percent sign is escaped as %25, so the javascript: URL keeps a literal percent sign.
        assertTrue(lastScript(), lastScript().contains("\"userid\":\"its 50%25\""));
    }

    @Test
    public void bridgeAnswersSysInfoForTheCallingWindowAndRunsServices() throws Exception {
        // This is the bridge registered on the page under WebContainer.JS_API_NAME, which answers
        // for the window and frame it belongs to.
        SummerExposedJsApi bridge = (SummerExposedJsApi) shadowOf(rootPage).getJavascriptInterface(WebContainer.JS_API_NAME);
        // Only the keys in the request are filled: all seven come back, winId and frameId name the
        // calling page, and an unknown key gets an empty string.
        JSONObject info = new JSONObject(bridge.callSync("SummerDevice.getSysInfo",
                "{\"systemType\":\"\",\"systemVersion\":\"\",\"screenWidth\":\"\",\"winId\":\"\",\"frameId\":\"\",\"pageParam\":\"\",\"other\":\"\"}"));
        assertEquals("android", info.getString("systemType"));
        assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), info.getString("systemVersion"));
        assertEquals("root", info.getString("winId"));
        assertEquals("root", info.getString("frameId"));
        assertEquals("", info.getString("other"));
        assertEquals(7, info.length());

        bridge.callAsync("SummerService.setStatusBarStyle", "{\"statusBarStyle\":\"dark\"}");
        shadowMainLooper().idle();
        // The dark style sets the light-status-bar flag for dark icons on top of the full-screen
        // layout flag.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                activity.getWindow().getDecorView().getSystemUiVisibility());

        assertEquals("1.0", new JSONObject(bridge.callSync("XUpgrade.getAppVersion", "{}")).getString("versionName"));
        assertEquals("{\"connected\":false}", bridge.callSync("YYIM.getStatus", "{}"));
        // Built with null as its second argument, the bridge has no page to answer for, so the
        // call returns text starting with ERROR - instead of throwing.
        SummerExposedJsApi outside = new SummerExposedJsApi(RuntimeEnvironment.getApplication(), null);
        assertTrue(outside.callSync("SummerDevice.getSysInfo", "{}").startsWith("ERROR - "));
    }

    @Test
    public void getPermissionAnswersAtOnceWhenGrantedElseAfterTheUserAnswers() throws Exception {
        String answer = Pages.exec(rootPage, "XService", "getPermission", "[[\"" + Manifest.permission.CAMERA + "\"]]");
        // Without the grant the plugin asks the user, so no cb1 answer comes back with the exec
        // call.
        assertTrue(answer == null || !answer.contains("cb1"));
        int code = requestCode();
        // The denial is delivered under the request code the plugin used; its answer arrives later
        // as script, with success false.
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowMainLooper().idle();
        assertTrue(shadowOf(rootPage).getLastEvaluatedJavascript().startsWith("cordova.callbackFromNative('cb1',false,3,"));

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is granted, the answer comes back with the exec call itself as an
        // encoded cb1 message.
        assertTrue(Pages.exec(rootPage, "XService", "getPermission", "[[\"" + Manifest.permission.CAMERA + "\"]]").contains("S01 cb1"));
    }

    private int requestCode() {
        return shadowOf(activity).getLastRequestedPermission().requestCode;
    }

    private SensorManager sensors;
    private Sensor accelerometer;

    /** The device has an accelerometer, and the shake sound lasts 200 ms. */
    private void withAccelerometer() {
        // Every media source reports a 200 ms duration and no preparation delay, so the sound
        // started by a shake can finish within the 300 ms shake waits.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
    }

    private void shake() {
        // A single reading of 25 on one axis serves as the shake. idleFor then advances the looper
        // clock 300 ms, past the 200 ms sound.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{25f, 0f, 0f}).build());
        shadowMainLooper().idleFor(java.time.Duration.ofMillis(300));
    }

    @Test
    public void shakePlaysTheSoundRunsTheCallbackAndVibratesUntilClosed() throws Exception {
        withAccelerometer();
        call("UMDevice.listenGravitySensor", "{\"callback\":\"shaken()\",\"vibrarte\":\"true\",\"time\":\"100\"}");
        // Pausing and resuming between listen and shake checks that the listener still fires after
        // the activity comes back.
        controller.pause().stop();
        controller.start().resume();
        shake();
        assertTrue(lastScript(), lastScript().startsWith("javascript:try{shaken({"));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrator must record the 100 ms given as time in the params; it is polled, with the
        // looper run between tries.
        Pages.await(() -> shadowOf(vibrator).getMilliseconds() == 100);

        call("UMDevice.closeGravitySensor", "{}");
        // about:blank marks the last URL, so any callback loaded after closing would replace it
        // and fail the check below.
        rootPage.loadUrl("about:blank");
        Thread.sleep(1400);
        shake();
        assertEquals("about:blank", lastScript());
        assertNotNull(root);
    }

    @Test
    public void shakeWithAnUnreadableVibrationTimeKeepsListening() throws Exception {
        withAccelerometer();
        // A time that is not a number must not stop the listener: both rounds below still see the
        // callback.
        call("UMDevice.listenGravitySensor", "{\"callback\":\"shaken()\",\"vibrarte\":\"true\",\"time\":\"long\"}");
        for (int i = 0; i < 2; i++) {
            rootPage.loadUrl("about:blank");
            shake();
            assertTrue(i + ": " + lastScript(), lastScript().startsWith("javascript:try{shaken({"));
            Thread.sleep(100);
        }
    }

    @Test
    public void scanReturnsTheCodeToTheCallbackAndTheBoundField() throws Exception {
        call("UMDevice.captureTwodcode", "{\"callback\":\"scanned()\",\"bindfield\":\"code\",\"frametext\":\"aim\"}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SummerTwoDCode.class.getName(), started.intent.getComponent().getClassName());

        ActivityController<SummerTwoDCode> scan = Robolectric.buildActivity(SummerTwoDCode.class, started.intent).setup();
        // mCamera is declared on the scan activity's superclass, so it is read through reflection
        // from there.
        Field field = scan.get().getClass().getSuperclass().getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An all-zero NV21 frame holds no code, so the scanner keeps running. The size is
        // width*height luma bytes plus half as many chroma bytes; for example, 320x240 needs
        // 115200 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(scan.get().isFinishing());
        shadowOf(camera).invokePreviewCallback(frame("hello", size.width, size.height));
        assertTrue(scan.get().isFinishing());

        Intent result = shadowOf(scan.get()).getResultIntent();
        assertEquals("hello", result.getStringExtra("code"));
        // Hands the scan result back to the calling activity, which runs the callback and stores
        // the code under the bindfield key.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertTrue(lastScript(), lastScript().contains("\"umdcode\":\"hello\""));
        assertEquals("hello", activity.getUMContext().getValue("code"));

        // Destroying the scan activity starts OpenSummerActivity, carrying the code and callback
        // as extras.
        scan.pause().stop().destroy();
        Intent back = shadowOf(scan.get()).getNextStartedActivity();
        assertEquals(OpenSummerActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("hello", back.getStringExtra("code"));
        assertEquals("scanned()", back.getStringExtra("callback"));
    }

    /** A camera preview frame (NV21) showing the text as a QR code. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code's side is half the preview height, so it fits inside the frame with a margin on
        // every side.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
        byte[] frame = new byte[width * height * 3 / 2];
        // The first width*height bytes are the luma plane; filling them with 0xFF gives a white
        // background, and the chroma bytes stay at zero.
        java.util.Arrays.fill(frame, 0, width * height, (byte) 0xFF);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // Dark modules are drawn offset by a quarter of the width and height. For
                    // example, 640x480 gives a 240-pixel code spanning x 160 to 400 and y 120 to
                    // 360, inside the frame.
                    frame[(y + height / 4) * width + x + width / 4] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void fileSelectorHandsTheChosenFileToTheCallback() throws Exception {
        // A five-byte file in external storage, which should appear in the selector list and lets
        // filesize be checked.
        File file = new File(Environment.getExternalStorageDirectory(), "note.txt");
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write("12345");
        writer.close();
        call("UMFile.openFileSelector", "{\"callback\":\"chosen()\"}");
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        shadowMainLooper().idle();
        // List items are compared with the file name; position stays -1 when note.txt is not
        // listed.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("note.txt".equals(list.getAdapter().getItem(i))) {
                position = i;
            }
        }
        list.performItemClick(null, position, position);
        assertFalse(popup.isShowing());
        // The answer's JSON writes each slash as \/, so the expected path is escaped the same way.
        assertTrue(lastScript(), lastScript().contains("\"filename\":\"" + file.getAbsolutePath().replace("/", "\\/") + "\""));
        assertTrue(lastScript(), lastScript().contains("\"filesize\":5"));
    }

    @Test
    public void printPrintsTheFramesWebView() throws Exception {
        call("YYPrintService.print", "{\"frameId\":\"root\",\"error\":\"failed()\"}");
        // The last loaded URL is still the root page, so no error callback script was loaded after
        // printing.
        assertEquals("file:///android_asset/www/index.html", lastScript());
    }

    @Test
    public void speechWindowOpensThroughTheSpeechModuleFromBothWays() throws Exception {
        Pages.exec(rootPage, "FrameManager", "openWin", "[{\"type\":\"speechWin\"}]");
        shadowMainLooper().idle();
        // Without a speech engine, the module shows its UNAVAILABLE toast. reset clears that
        // toast, so the second route must show it again.
        assertEquals(OpenSpeechService.UNAVAILABLE, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        call("SpeechService.open", "{\"lang\":\"en\"}");
        shadowMainLooper().idle();
        assertEquals(OpenSpeechService.UNAVAILABLE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backPluginExitsTheAppAsCordovaDoes() throws Exception {
        Pages.exec(rootPage, "BackPlugin", "exitApp", "[]");
        assertTrue(activity.isFinishing());
    }
}
