package mathe.asdlibs.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import mathe.asdlibs.database.entities.DownloadTask;

/**
 * Request headers a task adds to each of its connections, in the order they were added. It is
 * Parcelable only for DownloadTask's Parcel constructor, which nothing calls: it is never parceled.
 */
public class FileDownloadHeader implements Parcelable {
   private final List<String> names = new ArrayList<>();
   private final List<String> values = new ArrayList<>();

   public void add(String name, String value) {
      names.add(name);
      values.add(value);
   }

   /**
    * A name added twice keeps its last value.
    */
   public void apply(HttpURLConnection connection) {
      for (int i = 0; i < names.size(); i++) {
         connection.setRequestProperty(names.get(i), values.get(i));
      }
   }

   public void addTo(DownloadTask task) {
      for (int i = 0; i < names.size(); i++) {
         task.addHeader(names.get(i), values.get(i));
      }
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
   }
}
