/*
 * Robolectric tests of the board setup flow. Each test opens the setup dialog from the tool
 * preferences, connects to the simulated board, and drives the settings dialogs by filling fields
 * and pressing their positive buttons. The checks cover input validation through toast texts, the
 * values copied into shared preferences, the commands and values the board receives, reboot,
 * factory defaults, the feed picker and the response parser. The SSH work reports back on a worker
 * thread, so results are polled with waitFor.
 */
package com.galdetix.android.checkpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.galdetix.android.checkpoints.objects.CheckPointConfs;
import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.utils.ssh.SSHResponseParser;
import com.galdetix.app.preferences.ToolsPreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardSetupTest extends PluginTestSupport {

    /**
     * The board dialog opened by openBoardDialog; connect and openSetting act on it, so
     * openBoardDialog must run first.
     */
    private AlertDialog boardDialog;

    private void openBoardDialog() {
        host.activity.openToolPreference("CheckPointsPreferences");
        // The configure entry is clicked by calling its click listener directly rather than
        // through a touch.
        PreferenceFragment fragment = (PreferenceFragment) ToolsPreferenceFragment.find("CheckPointsPreferences").getFragment();
        fragment.findPreference("configure").getOnPreferenceClickListener().onPreferenceClick(null);
        // A warning dialog comes first; both of its switches are turned on before Continue, and
        // the dialog shown after that is the board dialog.
        AlertDialog warning = dialog();
        ((Switch) warning.findViewById(R.id.switch1)).setChecked(true);
        ((Switch) warning.findViewById(R.id.switch2)).setChecked(true);
        warning.findViewById(R.id.continueButton).performClick();
        boardDialog = dialog();
    }

    private void connect(String address) {
        ((EditText) boardDialog.findViewById(R.id.ipAddressTV)).setText(address);
        boardDialog.findViewById(R.id.connectToCheckPoints).performClick();
        // Lets pending work from the click run before the caller checks toasts or fields.
        CheckPointsExample.idle();
    }

    private void connectToBoard() throws Exception {
        start();
        startBoard();
        openBoardDialog();
        connect(BOARD_ADDRESS);
        // An enabled factory defaults button and filled network text are taken as the sign that
        // the board's values were fetched.
        waitFor("the board's values", () -> boardDialog.findViewById(R.id.factoryDefaultsBtn).isEnabled()
                && ((TextView) boardDialog.findViewById(R.id.networkSettingsValues)).getText().length() > 0);
    }

    private void openSetting(int buttonId) {
        boardDialog.findViewById(buttonId).performClick();
    }

    private static void commit(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the toast or dialog that the press leads to is in place before the next check.
        CheckPointsExample.idle();
    }

    private void waitForValue(String option, int index, String value) throws InterruptedException {
        // Polls the board's stored values for the option until the entry at the given index equals
        // the value.
        waitFor(option + " on the board", () -> value.equals(board.getValues(option)[index]));
    }

    @Test
    public void startSetsTheBoardClock() throws Exception {
        startBoard();
        // The board is running and its address is stored before start, so start finds a board to
        // send the clock to.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("checkpoint_camera_url", BOARD_ADDRESS).commit();
        start();
        // The command must be setDateTime followed by eight digits and a time of day.
        waitFor("the clock command", () -> board.getCommands().stream()
                .anyMatch(c -> c.matches(".*updateConfigs.sh setDateTime \\d{8} \\d\\d:\\d\\d:\\d\\d")));
    }

    @Test
    public void connectChecksTheAddressAndFetchesEveryGroup() throws Exception {
        start();
        openBoardDialog();
        // Three failing cases in turn: an empty address, an address with an octet above 255, and a
        // valid address where no board answers.
        connect("");
        assertEquals("Enter the ip address of the CheckPoint System", ShadowToast.getTextOfLatestToast());
        connect("300.1.1.1");
        assertEquals("Enter a valid IP Address", ShadowToast.getTextOfLatestToast());
        connect("127.0.0.3");
        waitFor("no board", () -> "Could not connect.".equals(ShadowToast.getTextOfLatestToast()));

        // Once the board runs, connecting shows Connected, copies values from several groups into
        // preferences and stores the address as the last one used.
        startBoard();
        connect(BOARD_ADDRESS);
        waitFor("the board's values", () -> boardDialog.findViewById(R.id.factoryDefaultsBtn).isEnabled());
        assertEquals("Connected", ((TextView) boardDialog.findViewById(R.id.cameraConnectionStatus)).getText().toString());
        waitFor("the network values", () -> "127.0.0.1".equals(prefs().getString("cp_gateway", null)));
        assertEquals("CheckPoint", prefs().getString("cp_callsign", null));
        assertEquals("8012", prefs().getString("checkpoint_video_port_2", null));
        assertEquals("360", prefs().getString("res_width", null));
        assertEquals("1772", prefs().getString("checkpoint_tcp_motion_port", null));
        assertEquals("30", prefs().getString("cp_timeout", null));
        assertEquals(BOARD_ADDRESS, prefs().getString("checkPointLastIpAddress", null));
    }

    @Test
    public void networkValuesWithoutTheGatewayToggleAreStored() throws Exception {
        start();
        startBoard();
        // Arrays.copyOf cuts the network group to its first nine values, and the gateway must
        // still be stored from that shorter form.
        boardStore().put("network", Arrays.copyOf(board.getValues("network"), 9));
        openBoardDialog();
        connect(BOARD_ADDRESS);
        waitFor("the network values", () -> "127.0.0.1".equals(prefs().getString("cp_gateway", null)));
    }

    @Test
    public void configurationsAndCameraSettingsAreCommittedAndReadBack() throws Exception {
        connectToBoard();
        openSetting(R.id.configsBtn);
        AlertDialog configs = dialog();
        assertEquals("CheckPoint", ((EditText) configs.findViewById(R.id.callsignValue)).getText().toString());
        set(configs, R.id.callsignValue, "");
        commit(configs);
        assertEquals("Enter a Callsign", ShadowToast.getTextOfLatestToast());
        set(configs, R.id.callsignValue, "Gate");
        commit(configs);
        // The callsign is the first value of checkpointConfigs, and the preference is updated by
        // the read back that follows the commit.
        waitForValue("checkpointConfigs", 0, "Gate");
        waitFor("the callsign read back", () -> "Gate".equals(prefs().getString("cp_callsign", null)));

        openSetting(R.id.camSettingBtn1);
        AlertDialog camera = dialog();
        set(camera, R.id.framerateValue, "");
        commit(camera);
        assertEquals("Enter values for all fields", ShadowToast.getTextOfLatestToast());
        set(camera, R.id.framerateValue, "10");
        commit(camera);
        waitForValue("cam1Configs", 0, "10");
        // A camera setting change is followed by a Reboot Required dialog, and its positive button
        // sends sudo reboot to the board.
        assertEquals("Reboot Required", shadowOf(dialog()).getTitle().toString());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the reboot", () -> board.getCommands().contains("sudo reboot"));
    }

    @Test
    public void alertAndNetworkSettingsCheckTheirInput() throws Exception {
        connectToBoard();
        openSetting(R.id.motionAlertsBtn);
        AlertDialog alerts = dialog();
        set(alerts, R.id.udpGroupValue, "192.168.1.1");
        commit(alerts);
        assertEquals("Enter Valid UDP Group", ShadowToast.getTextOfLatestToast());
        set(alerts, R.id.udpGroupValue, "224.3.4.6");
        set(alerts, R.id.tcpPortValue, "70000");
        commit(alerts);
        assertEquals("Enter Valid TCP Alert Port", ShadowToast.getTextOfLatestToast());
        set(alerts, R.id.tcpPortValue, "1773");
        commit(alerts);
        // The UDP group is at index 0 of motionAlerts and the TCP port is at index 2.
        waitForValue("motionAlerts", 0, "224.3.4.6");
        assertEquals("1773", board.getValues("motionAlerts")[2]);

        openSetting(R.id.saNetworkBtn);
        AlertDialog sa = dialog();
        set(sa, R.id.atakGroupValue, "10.0.0.1");
        commit(sa);
        assertEquals("Enter Valid ATAK UDP Group", ShadowToast.getTextOfLatestToast());
        set(sa, R.id.atakGroupValue, "239.2.3.2");
        commit(sa);
        waitForValue("saNetwork", 3, "239.2.3.2");

        openSetting(R.id.networkSettingsBtn);
        AlertDialog network = dialog();
        ((android.widget.RadioButton) network.findViewById(R.id.netmaskSlash)).setChecked(true);
        set(network, R.id.cidrET, "7");
        commit(network);
        assertEquals("Enter Valid CIDR", ShadowToast.getTextOfLatestToast());
        set(network, R.id.cidrET, "16");
        set(network, R.id.ipAddressValue, "127.0.5.2");
        commit(network);
        waitForValue("network", 0, "127.0.5.2");
        assertEquals("255.255.0.0", board.getValues("network")[1]);

        openSetting(R.id.networkSettingsBtn);
        network = dialog();
        ((android.widget.RadioButton) network.findViewById(R.id.netmaskManual)).setChecked(true);
        set(network, R.id.cidrET, "");
        set(network, R.id.netmaskManualET, "255.255.0.1");
        commit(network);
        assertEquals("Enter Valid CIDR", ShadowToast.getTextOfLatestToast());
        set(network, R.id.netmaskManualET, "255.255.255.0");
        commit(network);
        waitForValue("network", 1, "255.255.255.0");
    }

    @Test
    public void tcpAlertAddressesAreEditedAndCommitted() throws Exception {
        connectToBoard();
        openSetting(R.id.tcpAddresses);
        AlertDialog list = dialog();
        Button add = list.findViewById(R.id.tcpAddBtn);
        // Waits for Add to become enabled before using the list.
        waitFor("the address list", add::isEnabled);
        add.performClick();
        AlertDialog address = dialog();
        set(address, R.id.tcpIpAddressET, "300.1.1.1");
        commit(address);
        assertEquals("Enter a valid TCP IP Address", ShadowToast.getTextOfLatestToast());
        set(address, R.id.tcpIpAddressET, "127.0.0.9");
        // A valid address adds one row; committing the list then asks for a confirmation, and its
        // positive button sends the list to the board.
        commit(address);
        ListView addresses = list.findViewById(R.id.tcp_address_listview);
        assertEquals(1, addresses.getAdapter().getCount());
        commit(list);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The addresses go to the board in one addAll command, and reading the group back returns
        // the added address.
        waitFor("the addresses on the board", () -> board.getCommands().contains(
                "/etc/checkpoint/checkpoint/updateConfigs.sh ipAddresses addAll '127.0.0.9'"));
        assertEquals("127.0.0.9", board.run("/etc/checkpoint/checkpoint/getConfigs.sh ipAddresses").trim());
    }

    @Test
    public void factoryDefaultsResetTheBoard() throws Exception {
        connectToBoard();
        // Sets cam2Configs directly on the board so that its first value, 9, differs from the 5
        // checked after the reset.
        board.run("/etc/checkpoint/checkpoint/updateConfigs.sh 'cam2Configs' '9' '70' 'on' '20' '10' 'box' '360' '240'");
        openSetting(R.id.factoryDefaultsBtn);
        commit(dialog());
        waitFor("the defaults", () -> "5".equals(board.getValues("cam2Configs")[0]));
    }

    @Test
    public void feedPickerFillsTheBoardAddress() throws Exception {
        start();
        openBoardDialog();
        // The listener count taken here is compared at the end to show that the picker leaves no
        // feed listener added.
        int listeners = FeedsTest.feedListeners();
        boardDialog.findViewById(R.id.selectCheckPoints).performClick();
        AlertDialog picker = dialog();
        // Negative on the picker opens a hand entry dialog for two camera names, one address and
        // two ports.
        click(picker, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog handJam = dialog();
        set(handJam, R.id.camera1NameET, "Gate A");
        set(handJam, R.id.camera2NameET, "Gate B");
        set(handJam, R.id.url1, "127.0.0.7");
        set(handJam, R.id.port1, "8011");
        set(handJam, R.id.port2, "8012");
        commit(handJam);
        ListView feeds = dialog().findViewById(R.id.cam1_feedsLV);
        // The first feed row's alert button is disabled for this hand-entered feed, and tapping
        // the row copies its address into the board dialog.
        assertTrue(!feeds.getAdapter().getView(0, null, feeds).findViewById(R.id.ip_alert_button).isEnabled());
        feeds.getAdapter().getView(0, null, feeds).performClick();
        CheckPointsExample.idle();
        assertEquals("127.0.0.7", ((EditText) boardDialog.findViewById(R.id.ipAddressTV)).getText().toString());
        assertEquals(listeners, FeedsTest.feedListeners());
    }

    @Test
    public void boardResponsesAreParsed() {
        // The parser is given null preferences because these two methods do not read them.
        SSHResponseParser parser = new SSHResponseParser(null, new CheckPointConfs());
        assertEquals("connected", parser.parseCheckConnectionResponse("connected\n"));
        assertEquals("refused", parser.parseCheckConnectionResponse("refused\n"));
        // Any whitespace separates addresses and trailing whitespace adds nothing, while a blank
        // response or ERROR gives an empty list.
        assertEquals(Arrays.asList("10.0.0.5", "10.0.0.6"), parser.parseTCPIpAddresses("10.0.0.5\n10.0.0.6 \n"));
        assertTrue(parser.parseTCPIpAddresses("\n").isEmpty());
        assertTrue(parser.parseTCPIpAddresses("ERROR").isEmpty());
    }
}
