/*
 * Checks that the proximity cloud factory turns the devices JSON served by a BeaconCloudStandIn
 * into a map from device identifier to ProximityAttachment. Each test passes its JSON to mapping.
 * mapping points the shared CloudManagerConfiguration singleton at the server's port, builds the
 * factory and waits for the one map it emits. The first test checks which tag gives the attachment
 * and how its pairs match. The second checks which devices are dropped.
 */
package com.estimote.cloud_plugin.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.estimote.cloud_plugin.CloudManagerConfiguration;
import com.estimote.cloud_plugin.management.ManagementCloudFactoryTest;
import com.estimote.cloud_standin.BeaconCloudStandIn;
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

// a library test: a plain Application hosts it, not the app's
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EstimoteProximityCloudFactoryTest {

    /**
     * The server is started first because the port its start returns becomes the endpoint port.
     * The finally block stops it even when the wait or the count assertion fails. The
     * configuration is a singleton, so these settings stay in place for later tests in the same
     * process.
     */
    private Map<String, ProximityAttachment> mapping(String data) throws Exception {
        BeaconCloudStandIn standIn = new BeaconCloudStandIn(data);
        try {
            CloudManagerConfiguration.INSTANCE.setCloudEndpointBaseURL("http://127.0.0.1");
            CloudManagerConfiguration.INSTANCE.setCloudEndpointPort(String.valueOf(standIn.start()));
            // assertValueCount(1) fails unless exactly one map is emitted, and values().get(0)
            // hands back that map.
            return ManagementCloudFactoryTest.await(new EstimoteProximityCloudFactory(RuntimeEnvironment.getApplication(),
                    CloudManagerConfiguration.INSTANCE, new CloudSdkInfo("1.2", "TestSdk", "15"), () -> "YTpi")
                    .create().getDeviceIdToProximityAttachmentMapping().test()).assertValueCount(1).values().get(0);
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void devicesMapToTheAttachmentInTheirTags() throws Exception {
        // Only the second tag is JSON holding an attachment object; the plain tag beside it does
        // not keep the device out.
        Map<String, ProximityAttachment> mapping = mapping("{'devices':[{'identifier':'p1','shadow':{'tags':"
                + "['plain tag','{\"attachment\":{\"room\":\"hall\",\"floor\":\"1\"}}']}}]}");
        ProximityAttachment attachment = mapping.get("p1");
        assertEquals(Collections.singleton("p1"), mapping.keySet());
        assertEquals("p1", attachment.getDeviceId());
        // The keys keep the order they have in the attachment object: room, then floor.
        assertEquals(Arrays.asList("room", "floor"), attachment.getKeys());
        assertTrue(attachment.hasAttachment());
        assertTrue(attachment.hasPair("room", "hall"));
        assertFalse(attachment.hasPair("room", "lobby"));
        // A null value passes for floor, which is present with "1", and fails for desk, which is
        // absent, so a null value checks only that the key is there.
        assertTrue(attachment.hasPair("floor", null));
        assertFalse(attachment.hasPair("desk", null));
    }

    @Test
    public void devicesWithoutAttachmentOrIdentifierAreLeftOut() throws Exception {
        // Four ways to be left out: p2's tags hold no attachment object (one has no attachment,
        // the other a string), p3 has no shadow, the third has an empty identifier and the fourth
        // has none.
        assertEquals(Collections.emptyMap(), mapping("{'devices':["
                + "{'identifier':'p2','shadow':{'tags':['{\"other\":1}','{\"attachment\":\"text\"}']}},"
                + "{'identifier':'p3'},"
                + "{'identifier':'','shadow':{'tags':['{\"attachment\":{\"room\":\"x\"}}']}},"
                + "{'shadow':{'tags':['{\"attachment\":{\"room\":\"y\"}}']}}]}"));
    }
}
