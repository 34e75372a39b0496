package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Packet {

   public byte type;
   private ByteArrayOutputStream outBuffer = null;
   private DataOutputStream out = null;
   private ByteArrayInputStream inBuffer = null;
   private DataInputStream in = null;


   public Packet() {}

   public Packet(int type) {
      this.type = (byte)type;
      this.outBuffer = new ByteArrayOutputStream();
      this.out = new DataOutputStream(this.outBuffer);
   }

   public Packet(byte type) {
      this.type = type;
      this.outBuffer = new ByteArrayOutputStream();
      this.out = new DataOutputStream(this.outBuffer);
   }

   /**
    * Constructor for received packet (has data).
    */
   Packet(byte type, byte[] data) {
      this.type = type;
      this.inBuffer = new ByteArrayInputStream(data);
      this.in = new DataInputStream(this.inBuffer);
   }

   /**
    * Get the bytes written to the output buffer.
    */
   public byte[] getBytes() {
      return this.outBuffer.toByteArray();
   }

   /**
    * Get input stream for reading (received packet).
    */
   public DataInputStream getInput() {
      return this.in;
   }

   /**
    * Get output stream for writing (outgoing packet).
    */
   public DataOutputStream getOutput() {
      return this.out;
   }

   /**
    * Clean up streams.
    */
   public void close() {
      try {
         if(this.in != null) {
         	this.in.close();
         }
         if(this.out != null) {
            this.out.close();
         }
      } catch (IOException e) {
         ;
      }

   }
}
