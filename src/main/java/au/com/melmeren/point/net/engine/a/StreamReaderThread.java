/*
 * Reads framed JSON messages from a plain TCP socket on a background thread and passes each
 * payload to LocationEngine.parseJsonString. run connects to the engine's host and port, then
 * loops over frames until the stream ends, which clears running. An IOException ends the thread,
 * and the socket is closed in finally either way. running becomes true only after the connection
 * succeeds, which is why LocationEngine also checks isAlive before starting a reader.
 */
package au.com.melmeren.point.net.engine.a;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

class StreamReaderThread extends Thread {
    final private int bufferSize = 256;
    private boolean running = false;
    private Socket socket = null;
    final LocationEngine engine;
   
    StreamReaderThread (LocationEngine mlocationEngine){
    	this.engine = mlocationEngine;
    }

    /**
     * Fills buffer one byte at a time and returns true only if every byte arrived before the
     * stream ended.
     */
    private boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int nBytes = 0;
        byte[] byteBuffer = new byte[1];
        do {
            if (in.read(byteBuffer) != -1) {
                buffer[nBytes] = byteBuffer[0];
                ++nBytes;
            } else {
                // end of stream: the feeder has closed the connection
                running = false;
            }
        } while (running && nBytes < buffer.length);
        return nBytes == buffer.length;
    }

    private byte[] readPayload(InputStream in, int length) throws IOException {
        // Reads up to 256 bytes per call and returns null if the stream ends before length bytes
        // have arrived.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, bufferSize));
        byte[] chunk = new byte[bufferSize];
        int remaining = length;
        while (running && remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n > 0) {
                out.write(chunk, 0, n);
                remaining -= n;
            } else if (n < 0) {
                running = false;
            }
        }
        return remaining == 0 ? out.toByteArray() : null;
    }

    public boolean isRunning() {
        return running;
    }
    
    @Override
    public void run() {
        Log.d("LocationEngine", "run()");
        byte[] buffer = new byte[1];
        try {
            socket = new Socket(engine.host, engine.port);

            InputStream stream = this.socket.getInputStream();

            running = true;
            while (true) {
                // Frame: start byte, 4-byte big-endian length, end byte, then the JSON payload.
                byte[] lengthBytes;
                // A frame that fails any check is dropped and the bytes already read are not
                // reread, so the loop resumes at the next byte, looking for a start byte.
                if (readFully(stream, buffer) && (buffer[0] == 0x02) && readFully(stream, lengthBytes = new byte[4 + 1]) && lengthBytes[4] == 0x03) {
                    // Big-endian decode: bytes 00 00 01 02 give 258; a first byte of 0x80 or more
                    // gives a negative length, which is skipped.
                    int stringLength = ((lengthBytes[0] & 0xFF) << 24) | ((lengthBytes[1] & 0xFF) << 16) | ((lengthBytes[2] & 0xFF) << 8) | (lengthBytes[3] & 0xFF);
                    Log.d("LocationEngine", "run(): stringLength: " + stringLength);
                    if (stringLength >= 0) {
                        byte[] inputbuffer = readPayload(stream, stringLength);
                        if (inputbuffer != null) {
                            // String(byte[]) decodes with the platform default charset.
                            engine.parseJsonString(new String(inputbuffer));
                        }
                    }
                }
                if (running) {
                    continue;
                }
                break;
            }
            socket.close();
        } catch (IOException ex) {
            Log.e("LocationEngine", "run() " + ex.toString());
        } finally {
            try {
                if (this.socket != null) this.socket.close();
            } catch (IOException ignored) {
                // the connection is gone either way
            }
            this.socket = null;
        }
    }
}
