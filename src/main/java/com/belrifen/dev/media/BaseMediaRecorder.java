/*
 * Records microphone audio into one fixed file through a single MediaRecorder held between calls.
 * startRecording builds and starts a fresh recorder, and stopRecording stops and resets it.
 * release frees it, so the next start begins from null.
 */
package com.belrifen.dev.media;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class BaseMediaRecorder {
	public final static int AUDIO_SOURCE=MediaRecorder.AudioSource.MIC;
	public final static int AUDIO_OUTPUT_FORMAT=MediaRecorder.OutputFormat.MPEG_4;
	public final static int AUDIO_ENCODER=MediaRecorder.AudioEncoder.DEFAULT;
	
	private File audioFile=null;//audio file to start recording
	private MediaRecorder mediaRecorder=null;
	
	public BaseMediaRecorder(File audioFile) {
		this.audioFile=audioFile;
	}
	
	public void startRecording() throws IllegalStateException, IOException {
		if (mediaRecorder!=null) {
			mediaRecorder.release();
		}
		// Any earlier recorder was released just above, so each start gets a new, unconfigured
		// instance.
		mediaRecorder=new MediaRecorder();
		
		mediaRecorder.setAudioSource(AUDIO_SOURCE);
		mediaRecorder.setOutputFormat(AUDIO_OUTPUT_FORMAT);
		mediaRecorder.setAudioEncoder(AUDIO_ENCODER);
		mediaRecorder.setOutputFile(this.audioFile.getAbsolutePath());

		try {
			mediaRecorder.prepare();
			
			mediaRecorder.start();
		} catch (IOException | RuntimeException e) {
			// Clearing the field on failure leaves the object ready for a later startRecording.
			mediaRecorder.release();
			mediaRecorder=null;
			throw e;
		}
	}
	
	public void stopRecording() throws IllegalStateException {
		
		if (mediaRecorder!=null) {
			mediaRecorder.stop();
			mediaRecorder.reset();
		}
	}
	
	public void release() {
		if (mediaRecorder!=null) {
			try {
				// Stop throws here when stopRecording already stopped and reset this recorder, so
				// the exception is expected.
				mediaRecorder.stop();
			} catch (IllegalStateException e) {
				// already stopped and reset
			}
			mediaRecorder.release();
			
			mediaRecorder=null;
		}
	}
}
