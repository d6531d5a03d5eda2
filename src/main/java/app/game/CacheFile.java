/*
 * Holds the metadata for one cached file: its path, name, size, load and download flags, index,
 * modification time and attributes. Each is-method classifies the file by checking whether
 * fileName contains a fixed substring.
 */
package app.game;

import java.util.Hashtable;

public final class CacheFile {
   public String path;
   public String fileName;
   public long size;
   public boolean loaded;
   public short index;
   public boolean downloaded;
   public long lastModified;
   public Hashtable attributes;

   /**
    * A name that contains several markers makes more than one predicate true, and a null fileName
    * throws here.
    */
   public final boolean isArrDataFile() {
      return this.fileName.contains("arr_data_game");
   }

   public final boolean isIconCharZip() {
      return this.fileName.contains("iconCharZip");
   }

   public final boolean isCoreJar() {
      return this.fileName.contains("core.jar");
   }

   public final boolean isGroExe() {
      return this.fileName.contains("gro.exe");
   }

   public final boolean isJasrDll() {
      return this.fileName.contains("jasr.dll");
   }

   public final boolean isGdxJar() {
      return this.fileName.contains("gdx.jar");
   }

   public final boolean isIconTreeZip() {
      return this.fileName.contains("iconTreeZip");
   }
}
