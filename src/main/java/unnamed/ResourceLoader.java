/*
 * Opens resources from the application package and turns any failure into an Error. openDataStream
 * returns an open stream that the caller must close; loadImage decodes the image and closes its
 * own stream.
 */
package unnamed;

import com.db2.DBAgameMidlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class ResourceLoader {
   public DataInputStream openDataStream(String path) {
      try {
         return new DataInputStream(DBAgameMidlet.instance.getClass().getResourceAsStream(path));
      } catch (Exception e) {
         throw new Error("数据读取错误");
      }
   }

   public Image loadImage(String path) {
      try {
         DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
         Image image = Image.createImage(in);
         in.close();
         return image;
      } catch (Exception e) {
         throw new Error("数据读取错误");
      }
   }
}
