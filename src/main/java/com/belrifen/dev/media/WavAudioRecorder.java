/*
 * Captures 16-bit stereo PCM from the microphone at 44100 Hz and turns it into a WAV file.
 * startRecording opens an AudioRecord and starts a thread that streams raw samples into a
 * temporary file while the shared isRecording flag stays true. stopRecording clears the flag,
 * stops the recorder and waits for the thread. copyFiles then writes a 44-byte WAV header and the
 * raw bytes into the target file and deletes the temporary one.
 */
package com.belrifen.dev.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.PrintException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WavAudioRecorder {

	private static final String AUDIO_FILE_TEMP="AudioTemp.raw";
	
	private final static int RECORDER_BPP = 16;
    public final static int RECORDER_SAMPLE_RATE = 44100;
    public final static int RECORDER_SAMPLE_RATE_MIN = 8000;
    public final static int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_STEREO;
    public final static int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	
	private File audioFile=null;
	private File audioFileTemp=null;
	private AudioRecord recorder = null;
	private Thread thread = null;
	private int bufferSize = 0;
	/**
	 * Volatile so the writer thread sees stopRecording clear it and leaves its loop.
	 */
	private volatile boolean isRecording = false;
	
	public WavAudioRecorder(File audioFile) {
		this.audioFile=audioFile;
		
		// The raw capture always goes to one fixed name in external storage, so two instances
		// share the same temporary file.
		audioFileTemp= new File(Environment.getExternalStorageDirectory(), AUDIO_FILE_TEMP);

        //buffer size is computed for the recording sample rate
        bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLE_RATE,
                RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
	}

    public void startRecording(final Context context) {
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                RECORDER_SAMPLE_RATE, RECORDER_CHANNELS,
                RECORDER_AUDIO_ENCODING, bufferSize);

        // If the AudioRecord failed to initialise, nothing starts and no writer thread runs.
        if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
            recorder.startRecording();
            isRecording = true;

            //write audio raw data to file
            thread = new Thread(new Runnable() {
                public void run() { 
                	DebugLog.w(context, "run startRecording");
                     
                        try {
							FileOutputStream os = new FileOutputStream(audioFileTemp);
                            
							byte data[] = new byte[bufferSize];
								
							while(isRecording) {
								// Each read fills at most one buffer, whose size is the platform
								// minimum computed in the constructor.
								int bytesReadNumber = recorder.read(data, 0, bufferSize);
									
								if(bytesReadNumber != AudioRecord.ERROR_INVALID_OPERATION && 
									bytesReadNumber != AudioRecord.ERROR_BAD_VALUE) {
									//write to file
									os.write(data, 0, Math.max(bytesReadNumber, 0));
								}
							}
								
							os.close();
								
						} catch (FileNotFoundException e) {
							PrintException.print(context, e);
						} catch (IOException e) {
							PrintException.print(context, e);
						}
                }
            });

            thread.start();
        }
    } 

    public void stopRecording(Context context) {
        if (recorder != null) {
            isRecording = false;

            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                recorder.stop();
            }

            // Joining waits until the writer has closed the temporary file, so copyFiles reads the
            // complete capture.
            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            recorder.release();

            recorder = null;
            thread = null;
        }
        
        // Runs whether or not a recorder was active, converting whatever the temporary file
        // currently holds.
        copyFiles(context);
    }
     
	private void copyFiles(Context context) {
        long totalAudioLen = 0;
		long longSampleRate = RECORDER_SAMPLE_RATE;
		long totalDataLen = totalAudioLen + 36;
		// 16 bits times 44100 samples times 2 channels over 8 gives 176400 bytes per second.
		long byteRate = RECORDER_BPP * RECORDER_SAMPLE_RATE * 2 / 8;
		byte data[] = new byte[bufferSize];
		int channels = 2;
        
		try {
			FileInputStream in = new FileInputStream(audioFileTemp);
			FileOutputStream out = new FileOutputStream(audioFile);
				
			// The data size is the raw file length; for example 1000000 raw bytes give a data size
			// of 1000000 and a RIFF size of 1000036, the 36 being the header bytes after the first
			// 8.
			totalAudioLen = in.getChannel().size();
		    totalDataLen = totalAudioLen + 36;

			WriteWaveFileHeader(out, totalAudioLen, totalDataLen, 
			longSampleRate, channels, byteRate);
				
			int read;
			while((read = in.read(data)) != -1) {
				out.write(data, 0, read);
			}
				
			in.close();
			out.close();
			
			//deletes the temporary file 
			if (audioFileTemp!=null) {
				if (audioFileTemp.exists()) {
					audioFileTemp.delete();
				}
			}
				
		} catch (FileNotFoundException e) {
			PrintException.print(context, e);
		} catch (IOException e) {
			PrintException.print(context, e);
		}
	}
     
	private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, 
		long longSampleRate, int channels, long byteRate) throws IOException {

		// Every multi-byte field is written lowest byte first, as the shifts and masks below show.
		byte[] header = new byte[44];
		
		header[0] = 'R';
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		
		header[4] = (byte) (totalDataLen & 0xff); //file length
		header[5] = (byte) ((totalDataLen >> 8) & 0xff);
		header[6] = (byte) ((totalDataLen >> 16) & 0xff);
		header[7] = (byte) ((totalDataLen >> 24) & 0xff);
		
		header[8] = 'W';  //wave file
	    header[9] = 'A';
	    header[10] = 'V';
	    header[11] = 'E';
			
	    header[12] = 'f'; //fmt chunk
	    header[13] = 'm';
	    header[14] = 't';
	    header[15] = ' ';
			
	    header[16] = 16; // 4 bytes: size of 'fmt ' chunk
	    header[17] = 0;
	    header[18] = 0;
	    header[19] = 0;
	    
	    header[20] = 1; // audio format (1=PCM)
	    header[21] = 0;
	    header[22] = (byte) channels;  // number of channels (1=Mono 2=Stereo)
	    header[23] = 0;
	    
	    header[24] = (byte) (longSampleRate & 0xff); //sample rate
	    header[25] = (byte) ((longSampleRate >> 8) & 0xff);
	    header[26] = (byte) ((longSampleRate >> 16) & 0xff);
	    header[27] = (byte) ((longSampleRate >> 24) & 0xff);
			
	    header[28] = (byte) (byteRate & 0xff); //byte rate
	    header[29] = (byte) ((byteRate >> 8) & 0xff);
	    header[30] = (byte) ((byteRate >> 16) & 0xff);
	    header[31] = (byte) ((byteRate >> 24) & 0xff);
	    
	    // Block align is 2 channels times 2 bytes per 16-bit sample.
	    header[32] = 4; // block align alignment
	    header[33] = 0;	
	    header[34] = RECORDER_BPP; //bits per sample
	    header[35] = 0;	
	    
	    header[36] = 'd'; //data chunk
	    header[37] = 'a';
	    header[38] = 't';
	    header[39] = 'a';
	    
	    header[40] = (byte) (totalAudioLen & 0xff); //data size
	    header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
	    header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
	    header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
			
	    out.write(header, 0, 44);
	}

}
