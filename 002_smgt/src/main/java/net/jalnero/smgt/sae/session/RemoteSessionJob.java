/*
 * Base for jobs that all share the single flow named by REMOTE_KEY.
 */
package net.jalnero.smgt.sae.session;

abstract class RemoteSessionJob
    extends SessionJob {
  protected RemoteSessionJob() {
    super(REMOTE_KEY);
  }
}
