/*
 * Drives a ManagementCloud built by ManagementCloudFactory against a local HTTP server seeded with
 * DATA. Each test checks an RxJava stream's result together with what the server received or
 * stored. setUp starts the server, points the shared CloudManagerConfiguration at its port and
 * only then creates the cloud; tearDown stops the server after each test. The streams answer on
 * the main thread, so every check goes through await, which pumps the main looper until the stream
 * ends. The server's data() exposes both the stored records and the list of requests it handled.
 */
package com.estimote.cloud_plugin.management;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.estimote.cloud_plugin.CloudManagerConfiguration;
import com.estimote.cloud_standin.BeaconCloudStandIn;
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo;
import com.estimote.internal_plugins_api.cloud.management.CloudCommands;
import com.estimote.internal_plugins_api.cloud.management.CloudDeviceId;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.internal_plugins_api.cloud.management.MeshScanReport;
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest;
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InvalidObjectException;
import java.util.Arrays;
import java.util.Collections;

import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

// a library test: a plain Application hosts it, not the app's
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ManagementCloudFactoryTest {

    // d1 has mesh 5; d2 no mesh; d0 mesh id 0; d3's mesh has an empty buffer, d4's no settings
    // version, d5's a malformed buffer
    private static final String DATA = "{'devices':["
            + "{'identifier':'d1','settings':{'advertisers':{'mesh':[{'index':1,'mesh_identifier':5,'settings_version':2}]}}},"
            + "{'identifier':'d2','settings':{'advertisers':{'mesh':[]}}},"
            + "{'identifier':'d0','settings':{'advertisers':{'mesh':[{'mesh_identifier':0}]}}},"
            + "{'identifier':'d3','settings':{'advertisers':{'mesh':[{'mesh_identifier':6}]}}},"
            + "{'identifier':'d4','settings':{'advertisers':{'mesh':[{'mesh_identifier':7}]}}},"
            + "{'identifier':'d5','settings':{'advertisers':{'mesh':[{'mesh_identifier':8}]}}}],"
            + "'commands':{'d1':['c1','c2']},"
            + "'meshes':[{'mesh_identifier':5,'devices':['d1'],'message_buffer':'0aff','settings_version':'3'},"
            + "{'mesh_identifier':6,'devices':['d3'],'message_buffer':'','settings_version':4},"
            + "{'mesh_identifier':7,'devices':['d4'],'message_buffer':'01'},"
            + "{'mesh_identifier':8,'devices':['d5'],'message_buffer':'0g','settings_version':1}]}";

    /**
     * Both are rebuilt in setUp for every test, so changes stored by one test never reach the
     * next.
     */
    private BeaconCloudStandIn standIn;
    private ManagementCloud cloud;

    @Before
    public void setUp() throws Exception {
        standIn = new BeaconCloudStandIn(DATA);
        // The configuration is a shared singleton, so each setUp overwrites the base URL and port
        // with those of the newly started server.
        CloudManagerConfiguration.INSTANCE.setCloudEndpointBaseURL("http://127.0.0.1");
        CloudManagerConfiguration.INSTANCE.setCloudEndpointPort(String.valueOf(standIn.start()));
        // The supplier's token becomes the Basic authorization header, and the SDK info feeds the
        // user agent, as the commands test checks.
        cloud = new ManagementCloudFactory(RuntimeEnvironment.getApplication(), CloudManagerConfiguration.INSTANCE,
                new CloudSdkInfo("1.2", "TestSdk", "15"), () -> "YTpi").create();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Runs the main looper until the stream, which answers on the main thread, ends. */
    public static <T> TestObserver<T> await(TestObserver<T> observer) throws InterruptedException {
        // Tries at most 1000 rounds of a 5 ms sleep plus a looper idle, about 5 seconds, before
        // the assertion fails.
        for (int i = 0; i < 1000 && !observer.isTerminated(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("stream ended", observer.isTerminated());
        return observer;
    }

    private JsonElement json(String lenient) {
        // Gson's JsonParser parses leniently, so the single-quoted style used in DATA is accepted.
        return new JsonParser().parse(lenient);
    }

    private JsonArray requests() {
        // Lists every request the server handled, in arrival order, each with its path and
        // headers.
        return standIn.data().getAsJsonArray("requests");
    }

    @Test
    public void commandsAreFetchedConfirmedAndDeletedWithTheCallersHeaders() throws Exception {
        CloudDeviceId d1 = new CloudDeviceId("d1");
        // Fetching, confirming c1, deleting and then fetching again gives an empty list, so the
        // deletion is observed through the same endpoint.
        await(cloud.getCommandsForDevice(d1).test()).assertResult(new CloudCommands(Arrays.asList("c1", "c2")));
        await(cloud.confirmCommands(d1, new CloudCommands(Collections.singletonList("c1"))).test()).assertComplete();
        assertEquals(json("{'d1':['c1']}"), standIn.data().get("confirmed_commands"));
        await(cloud.deleteCommands(d1).test()).assertComplete();
        await(cloud.getCommandsForDevice(d1).test()).assertResult(new CloudCommands(Collections.emptyList()));

        // The first request is the first fetch; it carries the path for d1 and the caller's
        // headers.
        JsonObject first = requests().get(0).getAsJsonObject();
        assertEquals("/v3/devices/d1/commands", first.get("path").getAsString());
        assertEquals("Basic YTpi", first.get("authorization").getAsString());
        // The user agent ends with the Android level, the SDK name and the version from
        // CloudSdkInfo.
        assertTrue(first.get("user_agent").getAsString(),
                first.get("user_agent").getAsString().endsWith("; Android 15) TestSdk/1.2 like EstimoteSDK/4.12.0"));
    }

    @Test
    public void meshesListGivesEachMeshWithItsDevices() throws Exception {
        // Meshes come back in the server's order, each with its device identifiers.
        await(cloud.getMeshesList().test()).assertResult(Arrays.asList(
                new CloudMeshConfig(5, Collections.singletonList("d1")), new CloudMeshConfig(6, Collections.singletonList("d3")),
                new CloudMeshConfig(7, Collections.singletonList("d4")), new CloudMeshConfig(8, Collections.singletonList("d5"))));
    }

    @Test
    public void meshMessageForDeviceReadsTheBufferOfTheDevicesMesh() throws Exception {
        // d1's device settings name mesh 5, and that mesh's buffer 0aff decodes to two bytes.
        CloudMeshMessage message = await(cloud.getMeshMessageForDevice(new CloudDeviceId("d1")).test())
                .assertValueCount(1).assertComplete().values().get(0);
        assertEquals(5, message.getMeshId());
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff}, message.getData());
        // The version is stored as the string '3' and still reads as the number 3.
        assertEquals(3, message.getSettingsVersion());
    }

    @Test
    public void meshMessageCompletesEmptyWithoutMeshIdOrWithEmptyBuffer() throws Exception {
        // d2 has no mesh entry and d0 has mesh id 0; both complete without a value.
        await(cloud.getMeshMessageForDevice(new CloudDeviceId("d2")).test()).assertResult();
        await(cloud.getMeshMessageForDevice(new CloudDeviceId("d0")).test()).assertResult();
        assertEquals(2, requests().size()); // no buffer is asked for without a mesh
        // d3's mesh 6 has an empty buffer. A buffer request is still made, at index 3 right after
        // d3's device request, yet nothing is emitted.
        await(cloud.getMeshMessageForDevice(new CloudDeviceId("d3")).test()).assertResult();
        assertEquals("/v3/mesh/6/message_buffer", requests().get(3).getAsJsonObject().get("path").getAsString());
    }

    @Test
    public void meshMessageFailsWithoutSettingsVersionOrOnMalformedHex() throws Exception {
        // Mesh 7 has no settings version, which gives InvalidObjectException; mesh 8's buffer 0g
        // is not valid hex, which gives IllegalArgumentException.
        await(cloud.getMeshMessageForDevice(new CloudDeviceId("d4")).test()).assertNoValues()
                .assertError(InvalidObjectException.class);
        await(cloud.getMeshMessageForDevice(new CloudDeviceId("d5")).test()).assertNoValues()
                .assertError(IllegalArgumentException.class);
    }

    @Test
    public void putMeshMessageBufferStoresTheDataAsLowerCaseHex() throws Exception {
        // The bytes 0x0a, 0xff and 0x01 each become two lower-case hex digits.
        await(cloud.putMeshMessageBuffer(new CloudMeshMessage(5, new byte[]{0x0a, (byte) 0xff, 0x01}, 3)).test())
                .assertComplete();
        assertEquals("0aff01", standIn.data().getAsJsonArray("meshes").get(0).getAsJsonObject()
                .get("message_buffer").getAsString());
    }

    @Test
    public void updateSettingsVersionPostsTheVersionAndEmitsTheCallersMessage() throws Exception {
        CloudMeshMessage message = new CloudMeshMessage(5, new byte[]{1}, 9);
        // The stream emits the very message that was passed in, not one rebuilt from the reply.
        TestObserver<CloudMeshMessage> observer = await(cloud.updateSettingsVersion("d1", message).test());
        assertSame(message, observer.assertValueCount(1).assertComplete().values().get(0));
        // Only settings_version changes, to 9; the index and mesh id of d1's mesh entry stay as
        // they were.
        assertEquals(json("{'mesh':[{'index':1,'mesh_identifier':5,'settings_version':9}]}"),
                standIn.data().getAsJsonArray("devices").get(0).getAsJsonObject()
                        .getAsJsonObject("settings").get("advertisers"));
    }

    @Test
    public void confirmMeshSettingsReportsSuccessesAndErrors() throws Exception {
        // The known device is reported as confirmed and the unknown one under errors, while both
        // requests still reach the server.
        await(cloud.confirmMeshSettings(Arrays.asList(new MeshSettingsConfirmationRequest("d1", 3),
                new MeshSettingsConfirmationRequest("unknown", 1))).test())
                .assertResult(new MeshSettingsConfirmationResponse(Collections.singletonList("d1"),
                        Collections.singletonList("unknown")));
        assertEquals(json("[{'identifier':'d1','settings_version':3},{'identifier':'unknown','settings_version':1}]"),
                standIn.data().get("mesh_confirmations"));
    }

    @Test
    public void meshSettingsVersionIsReadOrZeroWhenMissing() throws Exception {
        await(cloud.getMeshSettingsVersion(5).test()).assertResult(new CloudMeshSettingsVersion(3));
        // Mesh 7 has no version, yet this call gives 0 instead of failing as the message read
        // does.
        await(cloud.getMeshSettingsVersion(7).test()).assertResult(new CloudMeshSettingsVersion(0));
    }

    @Test
    public void meshScanReportIsPosted() throws Exception {
        await(cloud.sendMeshScanReport(new MeshScanReport(3, 1000L, Collections.singletonList("r1"))).test())
                .assertValueCount(1).assertComplete();
        // The report is posted with its version, collection time and entries as named fields.
        assertEquals(json("[{'settings_version':3,'collected_at':1000,'report':['r1']}]"), standIn.data().get("reports"));
    }
}
