/*
 * Starts a background thread that every five seconds prints Test's serialVersionUID, reads and
 * prints the Test left in test.ser by the previous pass, then overwrites the file with a new Test
 * holding the current time in milliseconds.
 */
package org.sytavia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class SerializeTest {
	public static void run(){
		Thread thread = new Thread(new Runnable(){

			@Override
			public void run() {
				while(true){
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e1) {
						
					}
					System.out.println("Serialize Test........: "+ObjectStreamClass.lookup(Test.class).getSerialVersionUID());
					File f = new File("test.ser");
					if(f.exists()){
					ObjectInputStream oi = null;
					try {
						// A failed read or cast is only printed, so the loop still goes on to
						// rewrite the file.
						oi = new ObjectInputStream(new FileInputStream(f));
						Test t = (Test) oi.readObject();
						oi.close();
						System.out.println(t.getT());
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						if (oi != null) try { oi.close(); } catch (Throwable e) {}
					}}
					Test t = new Test();
					t.setT(new Long(System.currentTimeMillis()).toString());
					try {
						ObjectOutputStream oo = new ObjectOutputStream(new FileOutputStream(f));
						oo.writeObject(t);
						oo.close();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				
			}
			
		});
		thread.start();
	}
}
