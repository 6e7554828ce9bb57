/*
 * Carries a download's status, byte counts and error details across a Parcel, and also holds a
 * copy of a DownloadTask's fields for use in the same process. writeToParcel and the Parcel
 * constructor both switch on status, and for each case they must write and read the same fields in
 * the same order. Only status and taskId are always parceled, and the copied task fields are never
 * written. A model built from a task keeps status 0, so it crosses a parcel with just those two
 * values.
 */
package mathe.asdlibs.mainWorker;

import android.os.Parcel;
import android.os.Parcelable;

import mathe.asdlibs.database.entities.DownloadTask;

public class FileDownloadTransferModel implements Parcelable{

   /**
    * Selects which extra fields are parceled: 1, 2, 3, -1, -3 and 5 each have their own set, and 0
    * or any other value adds none.
    */
   private byte        status = 0;
   public int          taskId = -1;
   private long        soFarBytes = 0;
   private long        totalBytes = 0;
   private String      filename;
   public boolean      resumable;
   private Throwable   error;
   private int         errorCode;
   private boolean     finished;
   // the task's own fields
   public int id, state, percent, chunks;
   public String name, url, chunkDir, image, saveDirectory, extension;
   public long size;
   public boolean notify, priority;

   public FileDownloadTransferModel(){
      filename = "";
   }

   /**
    * taskId takes the download id while id copies the task's id field; lookups in the task store
    * use taskId.
    */
   public FileDownloadTransferModel(DownloadTask task) {
      filename = task.name;
      taskId = task.getDownloadId();
      id = task.id;
      name = task.name;
      size = task.size;
      state = task.state;
      url = task.url;
      percent = task.percent;
      chunks = task.chunks;
      notify = task.notify;
      resumable = task.resumable;
      chunkDir = task.chunkDir;
      image = task.image;
      saveDirectory = task.saveDirectory;
      extension = task.extension;
      priority = task.priority;
   }

   /**
    * For example, status 2 reads soFarBytes, totalBytes, the filename and a resumable byte, in the
    * order writeToParcel wrote them.
    */
   protected FileDownloadTransferModel(Parcel in) {
      status = in.readByte();
      taskId = in.readInt();
      // only the fields that belong to the status are parceled
      switch (status) {
         case 1:
         case 2:
            soFarBytes = in.readLong();
            totalBytes = in.readLong();

            if(status == 2) {
               filename = in.readString();
               resumable = in.readByte() == 1;
            }

            break;
         case 3:
            soFarBytes = in.readLong();
            break;
         case -1:
            soFarBytes = in.readLong();
            error = (Throwable) in.readSerializable();
            break;
         case -3:
            totalBytes = in.readLong();
            finished = in.readByte() == 1;
            break;
         case 5:
            soFarBytes =  in.readLong();
            error = (Throwable) in.readSerializable();
            errorCode = in.readInt();
            break;
      }
   }



   public static final Creator<FileDownloadTransferModel> CREATOR = new Creator<FileDownloadTransferModel>() {
      @Override
      public FileDownloadTransferModel createFromParcel(Parcel in) {
         return new FileDownloadTransferModel(in);
      }

      @Override
      public FileDownloadTransferModel[] newArray(int size) {
         return new FileDownloadTransferModel[size];
      }
   };



   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // Status goes first because the reader needs it to choose the rest.
      dest.writeByte(status);
      dest.writeInt(taskId);
      switch (status){
         case 1:
         case 2:
            dest.writeLong(soFarBytes);
            dest.writeLong(totalBytes);
            if(status == 2){
               dest.writeString(filename);
               // Booleans travel as one byte, 1 for true, and are read back by comparing with 1.
               dest.writeByte((byte) (resumable ? 1 : 0));
            }

            break;
         case -1:
            dest.writeLong(soFarBytes);
            dest.writeSerializable(error);
            break;
         case 3:
            dest.writeLong(soFarBytes);
            break;
         case -3:
            dest.writeLong(totalBytes);
            dest.writeByte((byte) (finished ? 1 : 0));
            break;
         case 5:
            dest.writeLong(soFarBytes);
            dest.writeSerializable(error);
            dest.writeInt(errorCode);
            break;
      }
   }
}
