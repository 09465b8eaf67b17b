package net.jalnero.smgt.sae.copsxdr;

import net.jalnero.smgt.sae.cops.DefaultInitializer;
import net.jalnero.smgt.sae.cops.transport.COPSTemplateProvider;
import net.jalnero.smgt.sae.cops.transport.ContentObject;

/** Supplies the content, report and decision templates of a COPS connection. */
public class CopsTemplateInitializer extends DefaultInitializer implements COPSTemplateProvider {

  /** If true, a template CopsXDRDecision has been returned. */
  private boolean decisionSent;

  /** If true, a template CopsXDRReport has been returned. */
  private boolean reportSent;

  /** If true, a template CopsXDRContent has been returned. */
  private boolean contentSent;

  /** Returns the content, report and decision templates in turn,
   * then those defined by the {@link DefaultInitializer} class.
   */
  protected ContentObject nextTemplate() {
    if(contentSent && reportSent && decisionSent) {
      return super.nextTemplate();
    }
    if(contentSent && reportSent) {
      final CopsXdrDecision xdrDecision = new CopsXdrDecision();
      decisionSent = true;
      return xdrDecision;
    }
    else if(contentSent) {
      final CopsXdrReport xdrReport = new CopsXdrReport();
      reportSent = true;
      return xdrReport;
    } else { //neither CopsXdrReport nor CopsXdrDecision sent
      final CopsXdrContent xdrContent = new CopsXdrContent();
      contentSent = true;
      return xdrContent;
    }
  }

  public ContentObject nextDeferredTemplate() {
    if(contentSent && reportSent && decisionSent) {
      return null; //no more default templates!
    }
    if(contentSent && reportSent) {
      final CopsXdrDecision xdrDecision = new CopsXdrDecision();
      decisionSent = true;
      return xdrDecision;
    }
    else if(contentSent) {
      final CopsXdrReport xdrReport = new CopsXdrReport();
      reportSent = true;
      return xdrReport;
    } else { //neither CopsXdrReport nor CopsXdrDecision sent
      final CopsXdrContent xdrContent = new CopsXdrContent();
      contentSent = true;
      return xdrContent;
    }
  }

  private final void setDefaults() {
    decisionSent = reportSent = contentSent = false;
  }

  public CopsTemplateInitializer() {
    this.setDefaults();
  }
}
