package net.jalnero.smgt.sae.sae;

/**  * CORBA object type for the SAE script processor.  
*/
public interface ScriptProcessor extends ScriptProcessorOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, SAEFeature 
{
} // interface ScriptProcessor
