package net.jalnero.smgt.sae.sessionStore;

/**
 * Holds a reference to a {@link SessionStoreFile}.
 */
final class SessionStoreFileRef {

   final SessionStoreFile outer;

    SessionStoreFileRef( SessionStoreFile outer ) {
      this.outer = outer;
   }

}
