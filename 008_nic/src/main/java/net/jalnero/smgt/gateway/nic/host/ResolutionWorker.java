/*
 * Contract for resolving a NicRequest against data paths. One form takes a single path and returns
 * one request. Another takes several paths and returns an array. resolveAny takes several paths
 * but returns a single request. Each form can fail with the package's unavailability, no-path,
 * missing-mapping, non-unique-mapping or corrupted-data exceptions.
 */
package net.jalnero.smgt.gateway.nic.host;

import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.MappingNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.NoPathToResolveException;
import net.jalnero.smgt.gateway.nic.exception.NonUniqueMappingException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;

public interface ResolutionWorker {
   public NicRequest resolve(NicRequest request,String dataPath) throws UnavailableException,NoPathToResolveException,MappingNotFoundException,NonUniqueMappingException,DataCorruptedException;
   public NicRequest[] resolve(NicRequest request,String[] dataPaths) throws UnavailableException,NoPathToResolveException,MappingNotFoundException,NonUniqueMappingException,DataCorruptedException;
   public NicRequest resolveAny(NicRequest request,String[] dataPaths) throws UnavailableException,NoPathToResolveException,MappingNotFoundException,NonUniqueMappingException,DataCorruptedException;
}
