package net.jalnero.smgt.sae.sae;


/**
 * Client proxy for SAEFeature, which has no operations of its own.
 */
public class _SAEFeatureStub extends org.omg.CORBA.portable.ObjectImpl implements SAEFeature
{
  static final public java.lang.Class _opsClass = SAEFeatureOperations.class;

  private String[] repositoryIds = { "IDL:smgt.jalnero.net/sae/SAEFeature:1.0" };

  public String[] _ids()
  {
    return repositoryIds;
  }

}
