// Stand-in for the Restlet class of this name, which no registry here serves: only what a Solr
// 5.2.1 core uses when it starts in-process (tests and the example). Not a Restlet implementation.
package org.restlet.routing;

import org.restlet.Restlet;

/**
 * Empty, unlike Restlet's Router, which has attach methods for routes.
 */
public class Router extends Restlet {
}
