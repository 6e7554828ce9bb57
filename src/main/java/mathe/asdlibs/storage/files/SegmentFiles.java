/*
 * Derives file names and int ids from urls by MD5 hashing, and deletes files by directory and
 * name. The three delete methods all end in the same File.delete call and return false when
 * nothing was deleted.
 */
package mathe.asdlibs.storage.files;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File names and ids derived from a url, and deletion of segment and saved files.
 */
public class SegmentFiles {

   public static String generateFileName(String url) {
      return md5(url);
   }

   public static int generateId(String url, String fileName) {
      // The same url and file name always give the same id.
      return md5(url + fileName).hashCode();
   }

   public static boolean deleteSegment(String dir, String name) {
      return new File(dir, name).delete();
   }

   public static boolean removeSegment(String dir, String name) {
      return deleteSegment(dir, name);
   }

   public static boolean deleteFile(String dir, String name) {
      return deleteSegment(dir, name);
   }

   private static String md5(String text) {
      try {
         byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
         // Signum 1 keeps the number non-negative, and %032x pads with leading zeros. Every name
         // is therefore 32 lowercase hex digits, even when the digest starts with zero bytes.
         return String.format("%032x", new BigInteger(1, digest));
      } catch (NoSuchAlgorithmException e) {
         // Rethrown unchecked so callers of the public methods need no checked handling.
         throw new IllegalStateException(e);
      }
   }
}
