package net.jalnero.smgt.sae.sessionStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Represents one of the file[s] used to store session data.  A single session store has one
 * set of multiple session store files, which are totally ordered according to the sequence
 * numbers encoded in their file names.
 * <br/><br/>
 * A SessionStoreFile manages:
 * <ul>
 *   <li> The File itself. </li>
 *   <li> Permissions on the File and the directory in which it exists. </li>
 *   <li> "Channel" objects ({@link FileChannel}s), with which Files are actually read from
 *       and written to.
 *   </li>
 * </ul>
 * <br/><br/>
 * <b>Note:</b> This class does not support multi-threaded access.  The calling method must
 * use synchronization.
 */
class SessionStoreFile {

   /** Singleton for scheduling deletion. */
   static private FileDeleter liveLock = new FileDeleter();

   static private LogWriter readLogger  = LogWriter.getLogWriter(
                                             "SSFile", (byte) 50 );

   static private LogWriter infoLog     = LogWriter.getLogWriter(
                                             "SSFile", (byte) 20 );

   static private LogWriter debugLog    = LogWriter.getLogWriter(
                                             "SSFile", (byte) 10 );

   /** Name of this file. */
   private FileName fileName;

   /** Represents file-system representation of this file. */
   private File file;

   /** Channel on {@link #file}.  Null if no operations have been written. */
   private FileChannel writeChannel;

   /** Channel on {@link #file}.  Null if no operations have been read. */
   private FileChannel readChannel;


   /**
    * Closes all channels on this file.
    */
   void closeChannels() {
      try {
         try {
            if ( writeChannel != null ) {
               try {
                  writeChannel.force( false );
                     // Flushes content only, not metadata.
               }
               finally {
                  writeChannel.close();
                  writeChannel = null;
               }
            }
         }
         finally {
            if ( readChannel != null ) {
               readChannel.close();
               readChannel = null;
            }
         }
      }
      catch ( IOException exc ) {
         StringBuffer msg = new StringBuffer( "Ignored failure to close one or both " );
         msg.append( "channels used for reading / writing file " );
         msg.append( fileName ).append( ": " ).append( exc );
         readLogger.println( msg.toString() );
      }
   }


   /**
    * Closes all channels and deletes the File.  If deletion fails, it schedules deletion
    * with the {@link FileDeleter} singleton.
    *
    * @return True if underlying {@link #file} was deleted.
    */
   boolean delete() {
      closeChannels();
      boolean success = file.delete();

      if ( !success ) {
         liveLock.schedule( this );
      }

      return success;
   }


   /**
    * Reports whether or not {@link #file} is scheduled for deletion.
    *
    * @return Whether file is scheduled for deletion.
    */
   boolean isClaimed() {
      return liveLock.isScheduled( this );
   }


   /**
    * Getter for fileName.
    */
   FileName getFileName() {
      return fileName;
   }


   /**
    * Shortcut for <code>{@link #fileName}.getSequence()</code>.
    */
   int getSequence() {
      return fileName.getSequence();
   }


   /**
    * Returns size of {@link #file}.
    *
    * @throws SessionStoreException2 If size cannot be read.
    */
   long getSize()    throws SessionStoreException2 {
      try {
         if ( writeChannel == null ) {
            return file.length();
         }
         else {
            return writeChannel.size();
         }
      }
      catch (IOException exc) {
         String msg = "Failed to read size of file " + file.getAbsolutePath() + ": " + exc;
         throw new SessionStoreException2( msg, exc );
      }
   }


   /**
    * Obtains and caches the {@link FileChannel} used to write ops to {@link #file}.
    *
    * @throws SessionStoreException2 If creation of the {@link FileChannel} failed.
    */
   FileChannel getWriteChannel()    throws SessionStoreException2 {
      if ( (writeChannel == null) || !writeChannel.isOpen() ) {
         FileOutputStream fos;

         try {
            fos = new FileOutputStream( file, true );
         }
         catch ( FileNotFoundException exc ) {
            String msg =  "Failed to obtain FileOutputStream for file " +
                           file.getAbsolutePath() + ": " + exc;
            throw new SessionStoreException2( msg, exc );
         }

         writeChannel = fos.getChannel();
      }

      return writeChannel;
   }


   /**
    * Obtains and caches the {@link FileChannel} used to read ops from {@link #file}.
    *
    * @throws SessionStoreException2 If creation of the {@link FileChannel} failed.
    */
   FileChannel getReadChannel()    throws SessionStoreException2 {
      if ( (readChannel == null) || !readChannel.isOpen() ) {
         FileInputStream fis;

         try {
            fis = new FileInputStream( file );
         }
         catch ( FileNotFoundException exc ) {
            String msg =  "Failed to obtain FileInputStream for file " +
                           file.getAbsolutePath() + ": " + exc;
            throw new SessionStoreException2( msg, exc );
         }

         readChannel = fis.getChannel();
      }

      return readChannel;
   }


   /**
    * Determines whether {@link #file} is properly accessible.  There are two requirements:
    * <ul>
    *   <li> The file must be readable and writeable; </li>
    *   <li> Its containing directory, if any, must be writeable. </li>
    * </ul>
    *
    * @throws SessionStoreException2 If either of the conditions is not met.
    */
   private final void checkPermissions()    throws SessionStoreException2 {
      if ( !file.canRead() || !file.canWrite() ) {
         StringBuffer msg = new StringBuffer( "File permissions for '" );
         msg.append( file.getAbsolutePath() );
         msg.append( "' are incorrect; it is not readable and writeable." );
         throw new SessionStoreException2( msg.toString() );
      }

      File dir = file.getParentFile();

      if ( (dir != null) && !dir.canWrite() ) {
         StringBuffer msg = new StringBuffer( "File permissions for directory '" );
         msg.append( dir.getAbsolutePath() );
         msg.append( "' are incorrect; it is not writeable." );
         throw new SessionStoreException2( msg.toString() );
      }
   }


   /**
    * {@inheritDoc}
    */
   public String toString() {
      return fileName.toString();
   }


   /**
    * Creates a new, initialized SessionStoreFile that represents an existing File.
    *
    * @param file Existing file represented by this SessionStoreFile.
    *
    * @throws InvalidFileNameException If the file name is not correctly formatted.
    * @throws SessionStoreException2 If file permissions are incorrect.
    */
   SessionStoreFile( File file )    throws InvalidFileNameException,
                                           SessionStoreException2 {
      fileName = new FileName( file.getName() );
      this.file = file;

      checkPermissions();
   }


   /**
    * Creates a new, initialized SessionStoreFile that represents a newly-created File.
    *
    * @param dir Directory under which the new File is to be created.
    * @param sequence Sequence number of the new File.
    *
    * @throws SessionStoreException2 If the File fails to be created or file permissions
    *    are incorrect.
    */
   SessionStoreFile( File dir, int sequence )    throws SessionStoreException2 {
      fileName = new FileName( sequence );
      file = new File( dir, fileName.getName() );

      try {
         if ( !file.createNewFile() ) {
            StringBuffer msg = new StringBuffer( "Failed to create new file '" );
            msg.append( file.getAbsolutePath() );
            msg.append( "'; file already exists." );
            throw new SessionStoreException2( msg.toString() );
         }
      }
      catch ( IOException exc ) {
         StringBuffer msg = new StringBuffer( "Failed to create new file '" );
         msg.append( file.getAbsolutePath() );
         msg.append( "': " ).append( exc );
         throw new SessionStoreException2( msg.toString(), exc );
      }

      checkPermissions();
   }


   /**
    * Represents a {@link SessionStoreFile}'s name in the file system.  Format:<br/>
    * {@value #FILE_PREFIX}{@value #SEPARATOR}version{@value #SEPARATOR}sequenceNumber
    */
   static class FileName {

      static final String FILE_PREFIX = "storeOps";

      private static final String SEPARATOR = "_";

      static final byte FILE_VERSION = 1;

      /** Session store data file version for these files (whose names this FileName represents). */
      private byte version;

      /** Sequence number for this file. */
      private int sequence;

      /** Name of SessionStoreFile (file name, no path). */
      private String name;


      /**
       * Getter.  Returns name.
       */
      private final String getName() {
         return name;
      }


      /**
       * Getter.  Returns sequence.
       */
      private final int getSequence() {
         return sequence;
      }


      /**
       * {@inheritDoc}
       */
      public String toString() {
         return getName();
      }


      /**
       * Creates a new FileName for a newly-created SessionStoreFile.
       *
       * @param sequence Sequence number for this file.
       */
      private FileName( int sequence ) {
         this.version = FILE_VERSION;
         this.sequence = sequence;

         StringBuffer tempName = new StringBuffer( FILE_PREFIX );
         tempName.append( SEPARATOR ).append( version );
         tempName.append( SEPARATOR ).append( this.sequence );
         this.name = tempName.toString();
      }


      /**
       * Creates a new FileName for an existing {@link SessionStoreFile}.
       *
       * @param name File name without path.
       *
       * @throws InvalidFileNameException If <code>name</code> is not correctly
       *    formatted.
       */
      private FileName( String name )    throws InvalidFileNameException {
         this.name = name;

         if ( (this.name == null) || !this.name.startsWith(FILE_PREFIX) ) {
            throw new InvalidFileNameException();
         }
         else {
            try {
               int firstSep = this.name.indexOf( SEPARATOR );
               String tail = this.name.substring( firstSep + 1 );

               int secondSep = tail.indexOf( SEPARATOR );
               String tmpVersion = tail.substring( 0, secondSep );
               String tmpSequence = tail.substring( secondSep + 1, tail.length() );

               version = Byte.parseByte( tmpVersion );
               sequence = Integer.parseInt( tmpSequence );

               if ( version != FILE_VERSION ) {
                  throw new InvalidFileNameException();
               }
            }
            catch ( IndexOutOfBoundsException exc ) {
               // Incorrectly-formatted name.
               throw new InvalidFileNameException();
            }
            catch ( NumberFormatException exc ) {
               // Incorrectly-formatted name.
               throw new InvalidFileNameException();
            }
         }
      }

   }


   /**
    * Signals an existing File is not named in the format expected by
    * {@link SessionStoreFile.FileName}.
    */
   static class InvalidFileNameException extends Exception {}

}
