/*
 * Drives app screens and helpers that no other app code launches, starting each from its class
 * with an Intent or constructing it directly. Each test then checks what the user sees and what
 * reaches the database, the printer and the caller. Every test first signs in through AppHost, and
 * the returned main activity serves as the Intent context or dialog owner. The document helper
 * runs a whole sell or return document from check-in through printing. The other tests cover the
 * client picker, the return-for-prepay confirmation dialog and voice search, using Robolectric
 * shadows to read results and fire recognizer events.
 */
package com.zallatia.chuangforagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallatia.chuangforagent.BaiduVoice.VoiceRecognition;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Parts.ClientSearchActivity;
import com.zallatia.chuangforagent.Parts.DeliveryForPreSubmitDialog;
import com.zallatia.chuangforagent.Parts.ReturnForPreSubmitDialog;
import com.zallatia.chuangforagent.WholesaleModule.ReturnActivity;
import com.zallatia.chuangforagent.WholesaleModule.SellActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * J62–J65 and the return-for-prepay confirmation: the app's own screens and helpers that nothing in
 * the code starts, started by their class or called, as Android or a caller would.
 */
@RunWith(RobolectricTestRunner.class)
public class OrphanScreensTest {

    /**
     * Finds a client's line by joining LineClient to Client on the client ID and taking the first
     * row's DLinID. The name is spliced into the SQL text, so it must match a stored name exactly
     * and contain no quote.
     */
    private static String lineOf(String clientName) {
        return DatabaseHelper.getInstance().getListToUser("select lc.DLinID from LineClient lc join Client c on c.DCliID = lc.DCliID where c.Name = '" + clientName + "';").get(0).get("DLinID");
    }

    /** Started by its class as Android would, at the first client of today's line; picks a product and submits. */
    private static String document(MainActivity main, Class<? extends Activity> screenClass, String title, String table) {
        // The printer is connected before the screen starts, because the final check looks for the
        // document's code in what the printer received.
        AppHost.connectPrinter();
        Activity screen = AppHost.start(new Intent(main, screenClass).putExtra("ActivityTitle", title));
        AppHost.checkIn(screen, null);
        // Adds three of the product through its line dialog, then submits and confirms the submit
        // dialog that follows.
        AlertDialog line = AppHost.pickProduct(screen, "清泉柠檬茶500ml");
        AppHost.type(line, R.id.etCount, "3");
        AppHost.ok(line);
        AppHost.click(screen.findViewById(R.id.btSubmit));
        AppHost.ok(AppHost.dialog());
        // Waits up to 20000 for the screen to finish. The latest toast is the assertion message,
        // so a failed wait shows whatever the app last reported.
        assertTrue(ShadowToast.getTextOfLatestToast(), AppHost.waitUntil(screen::isFinishing, 20000));
        assertEquals("单据操作完成", ShadowToast.getTextOfLatestToast());
        // The visit ID is read only after the screen has finished, then used as WVisID to find
        // this document's row; the wait requires exactly one such row marked IsUp '1'.
        String visit = MyApplication.getInstance().getVisitID();
        assertTrue(AppHost.waitUntil(() -> AppHost.userRows(table, "IsUp = '1' and WVisID = '" + visit + "'") == 1, 20000));
        // The stored Code must appear among the printed bytes, and it is returned so each test can
        // check its prefix.
        String code = DatabaseHelper.getInstance().getListToUser("select Code from " + table + " where WVisID = '" + visit + "';").get(0).get("Code");
        assertTrue(PrinterHost.received().contains(code));
        return code;
    }

    @Test
    public void standaloneSellIsStoredUploadedAndPrinted() {
        String code = document(AppHost.signIn("zhang@DEMO"), SellActivity.class, "销售出货", "Sell");
        assertTrue(code.startsWith("XSCH-"));
    }

    @Test
    public void standaloneReturnIsStoredUploadedAndPrinted() {
        String code = document(AppHost.signIn("zhang@DEMO"), ReturnActivity.class, "销售退货", "Return");
        assertTrue(code.startsWith("XSTH-"));
    }

    @Test
    public void clientPickerReturnsTheClientAndItsLine() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        // The line ID goes in as the LineID extra and must come back unchanged in the result
        // Intent.
        String line = lineOf("西湖小卖部");

        // One match: answered at once, without showing the list.
        Activity picker = Robolectric.buildActivity(ClientSearchActivity.class, new Intent(main, ClientSearchActivity.class)
                .putExtra("value", "西湖").putExtra("LineID", line)).setup().get();
        // setup() takes the activity through create, start and resume, so its finish and result
        // are already visible here without any tap.
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("西湖小卖部", picked.getStringExtra("ClientName"));
        assertEquals(line, picked.getStringExtra("LineID"));

        // Several matches on the line: the user types, then taps one.
        picker = AppHost.start(new Intent(main, ClientSearchActivity.class).putExtra("value", "").putExtra("LineID", line));
        ((EditText) picker.findViewById(R.id.etSearch)).setText("西");
        ListView list = picker.findViewById(R.id.listview);
        // Typing into the search box narrows the line's clients to two, and the tap picks the
        // second, at index 1.
        assertEquals(2, list.getAdapter().getCount());
        AppHost.clickItem(list, 1);
        picked = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String name = picked.getStringExtra("ClientName");
        // The returned ID and name are checked together against the Client table, so they must
        // belong to the same stored client.
        assertEquals(1, AppHost.userRows("Client", "DCliID = '" + picked.getStringExtra("ClientID") + "' and Name = '" + name + "'"));
        assertEquals(line, picked.getStringExtra("LineID"));
    }

    @Test
    public void returnForPrepayConfirmationShowsTheClientAndPassesTheRoundedAmount() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        String client = DatabaseHelper.getInstance().getListToUser("select DCliID from Client where Name = '东方超市';").get(0).get("DCliID");
        Bundle bundle = new Bundle();
        bundle.putString("ClientID", client);
        // 12.345 tests rounding to two places: the dialog shows 12.35 and onOk receives 12.35,
        // compared exactly with a delta of 0.
        bundle.putDouble("ShouldAmount", 12.345);
        // onOk stores the client ID at index 0 and the amount at index 1; an array is used because
        // the anonymous listener can only assign to elements of a final local.
        final Object[] ok = new Object[2];
        // The listener type belongs to DeliveryForPreSubmitDialog. The constructor alone shows the
        // dialog, which is why the latest dialog is fetched straight after it.
        new ReturnForPreSubmitDialog(main, bundle, new DeliveryForPreSubmitDialog.OnDialogClickListener() {
            @Override
            public void onOk(String clientID, double shouldAmount) {
                ok[0] = clientID;
                ok[1] = shouldAmount;
            }

            @Override
            public void onCancel() {
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("东方超市", ((TextView) dialog.findViewById(R.id.tvClient)).getText().toString());
        assertEquals("12.35", ((TextView) dialog.findViewById(R.id.tvShouldAmount)).getText().toString());
        AppHost.ok(dialog);
        assertEquals(client, ok[0]);
        assertEquals(12.35, (Double) ok[1], 0);
        // Pressing OK both calls onOk and closes the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void voiceSearchShowsItsStatesAndHandsOnTheRecognisedText() {
        MainActivity main = AppHost.signIn("zhang@DEMO");
        // Index 0 receives a recognised result and index 1 an error message.
        final String[] heard = new String[2];
        VoiceRecognition voice = new VoiceRecognition(main);
        voice.setOnRecognitionListener(new VoiceRecognition.OnRecognitionListener() {
            @Override
            public void onError(String error) {
                heard[1] = error;
            }

            @Override
            public void onSuccess(String result) {
                heard[0] = result;
            }
        });
        // onResume is called before start, as the hosting screen would do when it resumes.
        voice.onResume();
        voice.start();
        // start shows the prompt dialog at once, in its preparing state, before the recognizer
        // reports anything.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.tvTitle);
        assertEquals("正在准备,请稍等", message.getText().toString().trim());

        // The device's recognizer reports its progress (the host's part).
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        assertEquals("请说出要搜索的关键字", message.getText().toString().trim());
        // While listening, the positive button offers cancelling.
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        recognizer.triggerOnEndOfSpeech();
        assertEquals("正在识别,请稍候", message.getText().toString().trim());
        Bundle results = new Bundle();
        // The key equals SpeechRecognizer.RESULTS_RECOGNITION. Its list's first entry, here the
        // only one, is what onSuccess must receive.
        results.putStringArrayList("results_recognition", new ArrayList<>(Arrays.asList("矿泉水")));
        recognizer.triggerOnResults(results);
        assertEquals("矿泉水", heard[0]);
        assertTrue(!dialog.isShowing());

        // Silence: the dialog closes and the listener hears why.
        voice.start();
        // The second start creates a new recognizer, so the latest one is fetched again before the
        // timeout error is fired.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        assertEquals("没有语音输入", heard[1]);
    }
}
