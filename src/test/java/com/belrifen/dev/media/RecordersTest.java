/*
 * Checks the two recorders under Robolectric: BaseMediaRecorder drives an Android MediaRecorder,
 * read through reflection and its shadow, and WavAudioRecorder turns bytes from a fake microphone
 * into a WAV file whose header and data are checked byte by byte. The fake source is static
 * Robolectric state, so tearDown clears it after each test to keep it from reaching later tests.
 */
package com.belrifen.dev.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RecordersTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown()
    {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void baseMediaRecorderRecordsMicrophoneToMpeg4() throws Exception
    {
        File file = new File(app.getFilesDir(), "voice.m4a");
        BaseMediaRecorder recorder = new BaseMediaRecorder(file);
        recorder.startRecording();
        // The MediaRecorder is private, so it is reached by reflection to inspect its state
        // through the shadow.
        Field field = BaseMediaRecorder.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        ShadowMediaRecorder shadow = shadowOf((MediaRecorder) field.get(recorder));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, shadow.getOutputFormat());
        assertEquals(file.getAbsolutePath(), shadow.getOutputPath());
        recorder.stopRecording();
        // Stopping returns the recorder to its initial state rather than releasing it.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadow.getState());
        recorder.startRecording();
        // The shadow is fetched again because the restart may have put a different MediaRecorder
        // in the field.
        shadow = shadowOf((MediaRecorder) field.get(recorder));
        recorder.release();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        // After releasing the recorder it held, release leaves the field null.
        assertNull(field.get(recorder));
    }

    @Test
    public void wavAudioRecorderWritesWhatTheMicrophoneDeliveredAsWav() throws Exception
    {
        // the microphone delivers 10 bytes of 7 five times, then nothing
        AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // The sixth and later reads return 0, so exactly 5 × 10 = 50 bytes of 7 are ever
                // delivered.
                if (reads.incrementAndGet() > 5) return 0;
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + 10, (byte) 7);
                return 10;
            }
        });
        Environment.getExternalStorageDirectory().mkdirs();
        File wav = new File(app.getFilesDir(), "voice.wav");
        WavAudioRecorder recorder = new WavAudioRecorder(wav);
        // Robolectric's minimum for 44.1 kHz stereo, 22050 bytes, is no whole number of 4-byte frames; a device's is
        java.lang.reflect.Field bufferSize = WavAudioRecorder.class.getDeclaredField("bufferSize");
        bufferSize.setAccessible(true);
        bufferSize.setInt(recorder, 22048);
        recorder.startRecording(app);
        // Polls for at most 200 × 10 ms, about two seconds, until a seventh read, by which time
        // all five data reads have happened and the source has run dry.
        for (int i = 0; i < 200 && reads.get() < 7; i++) Thread.sleep(10);
        recorder.stopRecording(app);
        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8));
        // Header fields are little-endian: channel count 2 at offset 22, sample rate at 24, and
        // byte rate 176400 = 44100 × 2 channels × 2 bytes at 28.
        assertEquals(2, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        assertEquals(176400, header.getInt(28));
        assertEquals("data", new String(bytes, 36, 4));
        // The data size is the 50 delivered bytes, and the RIFF size at offset 4 is 36 + 50 = 86,
        // the file length minus its first 8 bytes.
        assertEquals(50, header.getInt(40));
        assertEquals(86, header.getInt(4));
        byte[] samples = new byte[50];
        Arrays.fill(samples, (byte) 7);
        // Sample data starts after the 44-byte header and must be exactly the delivered bytes,
        // with nothing added from the empty reads.
        assertArrayEquals(samples, Arrays.copyOfRange(bytes, 44, bytes.length));
    }
}
