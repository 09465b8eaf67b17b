/*
 * Selects objects from a containment tree by scope and filter, walking either each SmgtObject's
 * container classes directly or a SkeletonDocument addressed by DN. lookupMultiFilter chains a
 * list of PathFilterTuple steps. For each step, the private lookup resolves the tuple's path
 * through DataManipulationServiceImpl, then applies the scope lookup to every object found, and
 * those results become the starting points for the next step. processRecursiveLookup matches a
 * split name segment by segment against child names or tags, and copy duplicates a file. Results
 * go into freshly built lists, except processRecursiveLookup, which appends to a list the caller
 * supplies.
 */
package net.jalnero.smgt.datalayer.impl;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.jalnero.smgt.common.dn.DN;
import net.jalnero.smgt.common.skeleton.SkeletonDocument;
import net.jalnero.smgt.common.skeleton.SkeletonEntry;
import net.jalnero.smgt.common.xmljndi.XmlJavaParsingUtilities;
import net.jalnero.smgt.datalayer.DataLayerException;
import net.jalnero.smgt.datalayer.DataLayerFilter;
import net.jalnero.smgt.datalayer.Scope;
import net.jalnero.smgt.eom.generic.SmgtObject;

/**
 * Every method is static and keeps no fields, so calls share no state beyond the arguments passed
 * in.
 */
public class DataLayerUtilities {

    /**
     * Object scope tests only the start object, one-level scope tests its direct children, and any
     * other scope value walks all descendants. In that subtree case the start object itself is
     * never tested. A null filter accepts every object.
     */
    public static List lookup( SmgtObject theSmgtObject,
                               Scope theScope,
                               DataLayerFilter theFilter ) throws DataLayerException {
        final List myChildren = theSmgtObject.getContainerClasses();
        SmgtObject theContainer = null;
        final ArrayList myObjectList = new ArrayList();

        if ( theScope.getScope() == Scope.OBJECT_SCOPE ) {
            theContainer = theSmgtObject;
            if ( theFilter == null || theFilter.evaluateFilter( theContainer ) ) {
                myObjectList.add( theContainer );
            }
        }
        else if ( theScope.getScope() == Scope.ONELEVEL_SCOPE ) {
            for ( int i = 0; i < myChildren.size(); i++ ) {
                theContainer = (SmgtObject) myChildren.get( i );
                if ( theFilter == null || theFilter.evaluateFilter( theContainer ) ) {
                    myObjectList.add( theContainer );
                }
            }
        }
        else {
            for ( int i = 0; i < myChildren.size(); i++ ) {
                theContainer = (SmgtObject) myChildren.get( i );
                if ( theFilter == null || theFilter.evaluateFilter( theContainer ) ) {
                    myObjectList.add( theContainer );
                }
                // The same scope is passed down, so each child is followed by its whole matching
                // subtree, giving depth-first pre-order results.
                myObjectList.addAll( lookup( theContainer,
                                             theScope,
                                             theFilter ) );
            }

        }
        return myObjectList;
    }

    /**
     * Uses the same three-way scope choice as the object overload, but children come from
     * getChildrenList for a DN and objects come from each skeleton entry. Here evaluateFilter is
     * called without a null check, so theFilter must not be null.
     */
    public static List lookup( SkeletonDocument theSkeletonDoc,
                               DN theBaseDn,
                               Scope theScope,
                               DataLayerFilter theFilter ) throws DataLayerException {
        final List myChildren = theSkeletonDoc.getChildrenList( theBaseDn );
        DN theCurrentDN = null;
        SkeletonEntry theCurrentEntry = null;
        SmgtObjectImpl theContainer = null;
        final ArrayList myObjectList = new ArrayList();

        if ( theScope.getScope() == Scope.OBJECT_SCOPE ) {
            theCurrentEntry = theSkeletonDoc.getSkeletonEntry( theBaseDn );
            // The entry's object must be an SmgtObjectImpl, or the cast throws ClassCastException.
            theContainer = (SmgtObjectImpl) theCurrentEntry.getObject();
            if ( theFilter.evaluateFilter( theContainer ) ) {
                myObjectList.add( theContainer );
            }
        }
        else if ( theScope.getScope() == Scope.ONELEVEL_SCOPE ) {
            for ( int i = 0; i < myChildren.size(); i++ ) {
                theCurrentDN = (DN) myChildren.get( i );

                theCurrentEntry = theSkeletonDoc.getSkeletonEntry( theCurrentDN );

                theContainer = (SmgtObjectImpl) theCurrentEntry.getObject();
                if ( theFilter.evaluateFilter( theContainer ) ) {
                    myObjectList.add( theContainer );
                }
            }
        }
        else {
            for ( int i = 0; i < myChildren.size(); i++ ) {
                theCurrentDN = (DN) myChildren.get( i );
                theCurrentEntry = theSkeletonDoc.getSkeletonEntry( theCurrentDN );
                theContainer = (SmgtObjectImpl) theCurrentEntry.getObject();

                if ( theFilter.evaluateFilter( theContainer ) ) {
                    myObjectList.add( theContainer );
                }
                myObjectList.addAll( lookup( theSkeletonDoc, theCurrentDN,
                                             theScope,
                                             theFilter ) );
            }
        }
        return myObjectList;
    }

    /**
     * Walks down from theSmgtObject, comparing strName[nIndex] with each child's name, or with its
     * tag when bUseTag is true. The comparison ignores case and applies decodeSlash to the
     * segment. A "." segment matches any child. Matches on the last segment are appended to
     * theList. For example, {"a", ".", "c"} starting at index 0 collects children named c of every
     * child of each child named a.
     */
    public static void processRecursiveLookup( SmgtObject theSmgtObject,
                                               String[] strName,
                                               int nIndex,
                                               ArrayList theList,
                                               boolean bUseTag ) {
        SmgtObject theCurrentObject = null;
        final List theListOfObjects = theSmgtObject.getContainerClasses();

        for ( int i = 0; i < theListOfObjects.size(); i++ ) {
            theCurrentObject = (SmgtObject) theListOfObjects.get( i );
            String strFilter = null;
            if ( !bUseTag ) {
                strFilter = theCurrentObject.getName();
            }
            else {
                strFilter = theCurrentObject.getTag();
            }

            if ( ".".equals( strName[ nIndex ] ) ) {
                // "." matches every child at this level
                if ( nIndex < strName.length - 1 ) {
                    // The index is raised only for this recursive call and restored afterwards.
                    // That way the next sibling in the loop is still compared against the same
                    // segment; without the decrement, later siblings would be tested against the
                    // wrong segment.
                    nIndex++;
                    processRecursiveLookup( theCurrentObject, strName,
                                            nIndex, theList, bUseTag );
                    nIndex--;
                }
                else {
                    // On the last segment the matching child itself is the result and is not
                    // descended into.
                    theList.add( theCurrentObject );
                }
            }
            else {
                // A child whose name or tag is null never matches a literal segment; it can match
                // only ".".
                if ( ( strFilter != null )
                     && strFilter.equalsIgnoreCase( XmlJavaParsingUtilities.
                                                    decodeSlash( strName[ nIndex ] ) ) ) {
                    if ( nIndex < strName.length - 1 ) {
                        nIndex++;
                        processRecursiveLookup( theCurrentObject, strName,
                                                nIndex,
                                                theList, bUseTag );
                        nIndex--;
                    }
                    else {
                        theList.add( theCurrentObject );
                    }
                }

            }
        }
    }

    /**
     * The nested try blocks close the output before the input, and they close the input even if
     * opening the output throws. Bytes move 1024 at a time until read returns -1 at end of stream.
     */
    public static void copy( String src,
                             String dst ) throws IOException {
        final InputStream in = new FileInputStream( src );
        try {
            final OutputStream out = new FileOutputStream( dst );
            try {
                // Transfer bytes from in to out
                final byte[] buf = new byte[ 1024 ];
                int len;
                while ( ( len = in.read( buf ) ) > 0 ) {
                    out.write( buf, 0, len );
                }
            }
            finally {
                out.close();
            }
        }
        finally {
            in.close();
        }
    }

    /**
     * An empty tuple list returns null. Otherwise the first tuple is applied to theSmgtObject. If
     * more tuples follow, each object found becomes the start for the remaining tuples, and their
     * results are concatenated. For example, if tuple T1 yields A and B, then T2 runs from A and
     * from B and the two result lists are joined.
     */
    public static List lookupMultiFilter( SmgtObject theSmgtObject,
                                          List pathFilterList,
                                          boolean bUseTag ) throws DataLayerException {
        List myObjectList = null;
        final List intermediateObject = new ArrayList();
        PathFilterTuple currentTuple = null;
        SmgtObject currentObject = null;
        /*
         * currentObject is the object the lookup starts from. myObjectList is
         * the list of objects that result from a particular lookup.
         * pathFilterList is the list of tuples that define the paths and
         * scopes for this level of the recursion. intermediateObject collects
         * the results of processing myObjectList with the rest of the tuples.
         * currentTuple is the tuple being processed.
         */

        currentObject = theSmgtObject;

        if ( pathFilterList.size() > 0 ) {
            currentTuple = (PathFilterTuple) pathFilterList.get( 0 );
            // The cast relies on the private lookup building its result as an ArrayList.
            myObjectList = (ArrayList) lookup( currentObject,
                                               currentTuple,
                                               bUseTag );
            if ( pathFilterList.size() > 1 ) {
                // Before each recursive call, the next tuple's parent is set to ".". This changes
                // the tuple object in the caller's list, which the subList view below shares.
                for ( int j = 0; j < myObjectList.size(); j++ ) {

                    ( (PathFilterTuple) pathFilterList.get( 1 ) ).setParent( "." );

                    final List tempList = lookupMultiFilter( (SmgtObject) myObjectList.get( j ),
                                                             pathFilterList.subList( 1,
                                                                                     pathFilterList.size() ),
                                                             bUseTag );
                    if ( tempList != null && tempList.size() > 0 ) {
                        intermediateObject.addAll( (ArrayList) tempList );
                    }

                }
                // With more than one tuple, only objects found by the last tuple are returned, and
                // the first step's objects are dropped. If nothing matches further down, the
                // result is an empty list, not null.
                myObjectList = intermediateObject;
            }
        }
        else {
            return myObjectList;
        }

        return myObjectList;

    }

    /**
     * Resolves the tuple's path relative to theSmgtObject through the DataManipulationServiceImpl
     * singleton. It then runs the scope and filter lookup from each object that path finds. A null
     * path result gives an empty list.
     */
    private final static List lookup( SmgtObject theSmgtObject,
                                      PathFilterTuple currentTuple,
                                      boolean bUseTag ) throws DataLayerException {
        SmgtObject currentObject = null;
        final List validObject = new ArrayList();
        final List findPaths = DataManipulationServiceImpl.getInstance()
            .lookup( theSmgtObject, currentTuple.getPath(), bUseTag );
        if ( findPaths != null ) {
            for ( int j = 0; j < findPaths.size(); j++ ) {
                currentObject = (SmgtObject) findPaths.get( j );

                // This calls the object overload, so with subtree scope each path match itself is
                // not tested, only its descendants.
                final List result = lookup( currentObject,
                                            currentTuple.getScope(),
                                            currentTuple.getSmgtObjectFilter() );
                if ( result != null ) {
                    validObject.addAll( result );
                }
            }
        }
        else
            return validObject;
        return validObject;
    }
}
