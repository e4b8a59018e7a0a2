/**
 * Opening the module lets JAXB reach private fields in every package by reflection at runtime,
 * while the exports make the packages visible to other modules at compile time.
 */
open module ess.dist.representation
{
    requires jakarta.xml.bind;
    // Guava is needed for the Objects helper used by the sales item list.
    requires com.google.common;
    
    requires ess.shared;

    exports com.velnenor.cs.ess.dist.representation;
    exports com.velnenor.cs.ess.dist.representation.accessinfo;
    exports com.velnenor.cs.ess.dist.representation.customization;
    exports com.velnenor.cs.ess.dist.representation.deviceservice;
    exports com.velnenor.cs.ess.dist.representation.elevatedaccess;
    exports com.velnenor.cs.ess.dist.representation.file;
    exports com.velnenor.cs.ess.dist.representation.product.v2;
    exports com.velnenor.cs.ess.dist.representation.rca;
    exports com.velnenor.cs.ess.dist.representation.secs;
    exports com.velnenor.cs.ess.dist.representation.securitystate;
    exports com.velnenor.cs.ess.dist.representation.serverinfo;
    exports com.velnenor.cs.ess.dist.representation.userauthority;
}
