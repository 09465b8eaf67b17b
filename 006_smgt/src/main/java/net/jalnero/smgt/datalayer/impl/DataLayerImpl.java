/*
 * Hands out the singleton instance of each data-layer service by its name, and lists the service
 * names found in a configuration resource. The configuration is read once, while the singleton is
 * built, because the servicesConfiguration field initializer calls loadServicesConfigFile. That
 * method maps the XML elements to SmgtObjectImpl and parses services/servicesConfig.xml into an
 * SmgtObject tree. getAllServiceNames reads that tree, while getService matches fixed name
 * literals and never consults it.
 */
package net.jalnero.smgt.datalayer.impl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.jalnero.smgt.datalayer.DataLayer;
import net.jalnero.smgt.datalayer.DataLayerException;
import net.jalnero.smgt.datalayer.DataService;
import net.jalnero.smgt.datalayer.mapping.ObjectAdapter;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.metadata.impl.MetaDataImpl;
import net.jalnero.smgt.notificationservice.NotificationChannel;

/**
 * @diagram DataLayerServices
 * @about a singleton class which returns
 * an instance of the services supported by the DataLayerImpl
 */


public class DataLayerImpl implements DataLayer
{

public static LogWriter err = LogWriter.getLogWriter("DataLayerImpl",(byte) 50);

    /**
 * Field myInstance
 */
  private static DataLayer myInstance = null;
    /**
 * Field servicesConfiguration
 */
  private SmgtObject servicesConfiguration = loadServicesConfigFile();

  /**
   * The name is compared case-sensitively against six fixed literals, so a service listed in the
   * configuration but not matched here still throws. A null name fails at the first equals with a
   * NullPointerException.
   */
  public DataService getService(String strServiceName) throws
      DataLayerException
  {

    if (strServiceName.equals("DataAccessService"))
    {
      return DataAccessServiceImpl.getInstance();
    }
    else if (strServiceName.equals("MetaDataService"))
    {
      return MetaDataImpl.getInstance();
    }
    else if (strServiceName.equals("DataManipulationService"))
    {
      return DataManipulationServiceImpl.getInstance();
    }
    else if (strServiceName.equals("ObjectAdaptationService"))
    {
      return ObjectAdapter.eInstance ;
    }
    else if (strServiceName.equals("NotificationService"))
    {
      return NotificationChannel.getInstance();
    }
    else if (strServiceName.equals("FileWatcherService"))
    {
      return FileWatcherService.getInstance();
    }
    else
    {
      // An unmatched name such as "dataaccessservice" ends here, with the name appended to the
      // message.
      throw new DataLayerException(new StringBuffer("Unsupported Service:").append(strServiceName).
                                   toString());
    }
  }

  public List getAllServiceNames()
  {
    ArrayList theServicesNames = new ArrayList();
    SmgtObject currentService = null;
    // No names are listed when the configuration did not load, because loadServicesConfigFile
    // returns null on any failure.
    if (servicesConfiguration == null)
    {
      return theServicesNames;
    }
    // Each container class of the configuration root counts as one service, and its name is what
    // gets listed, in the order getContainerClasses returns.
    List servicesList = servicesConfiguration.getContainerClasses();
    for (int i = 0; i < servicesList.size(); i++)
    {
      currentService = (SmgtObject)servicesList.get(i);
      theServicesNames.add(currentService.getName());
    }
    return theServicesNames;
  }

  private DataLayerImpl()
  {}

  public static DataLayer getInstance()
  {
    // Locking on the class object makes the null check and the creation one step, so concurrent
    // first callers share one instance and the configuration file is read only once.
    synchronized (net.jalnero.smgt.datalayer.impl.DataLayerImpl.class)
    {
      if (myInstance == null)
        myInstance = new DataLayerImpl();

    }
    return myInstance;
  }

private static final SmgtObject loadServicesConfigFile()
{
    Properties theProps = new Properties();
    // Both the root element and each service element map to SmgtObjectImpl, so the service entries
    // become SmgtObject children that getAllServiceNames can read.
    theProps.put("services-configuration","net.jalnero.smgt.datalayer.impl.SmgtObjectImpl");
    theProps.put("service","net.jalnero.smgt.datalayer.impl.SmgtObjectImpl");
    //Create the Mapping object and create the service config file object.
    try{
       SmgtXmlMapping aMapping = new SmgtXmlMapping("services-configuration",theProps);
       GenericFactory theSmgtObjectFactory = GenericFactory.eINSTANCE.getFactory(aMapping);
       // Load the configuration through the class loader of MetaDataImpl.
       InputStream inputFile = MetaDataImpl.class.getClassLoader().getResourceAsStream("services/servicesConfig.xml");
       return theSmgtObjectFactory.createSmgtObject(inputFile);
    }catch(Exception ex) {
         // Only the message is logged, and the null result leaves servicesConfiguration empty for
         // getAllServiceNames.
         err.println(ex.getMessage());
        return null;
    }
}
}
