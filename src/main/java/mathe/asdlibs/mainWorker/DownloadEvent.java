/*
 * Wraps a transfer model in an event carrying the name "event.download.transfer".
 */
package mathe.asdlibs.mainWorker;

import mathe.asdlibs.database.Event;

public class DownloadEvent extends Event {
   private FileDownloadTransferModel model;

   public DownloadEvent(FileDownloadTransferModel model) {
      super("event.download.transfer");
      this.model = model;
   }

}
