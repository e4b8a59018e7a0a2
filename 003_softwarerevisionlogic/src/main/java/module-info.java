/**
 * Names the module, requires java.xml.crypto, and exports both the comparator package and the
 * logic package.
 */
module software.revision.logic.service {
	requires java.xml.crypto;
	exports com.sonyericsson.cs.softwarerevisionlogic;
	exports com.sonyericsson.cs.softwarerevisionlogic.logic;
}
