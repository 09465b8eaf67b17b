package net.jalnero.smgt.sae.router;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>The router drivers an Admin command shows, in the order they were added.</p>
 */
public class RouterDriverList
{

private final List routers = new ArrayList();

public void addRouter(RouterDriver driver)
{
   routers.add(driver);
}

public List getRouters()
{
   return routers;
}

}
