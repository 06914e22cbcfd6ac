// Stands in for the NeoReader SDK's LicenseServerResponse, the licence server's answer that
// License.download fills in; no member of it is read.
package de.norsalin.neoreadersdk;

public class LicenseServerResponse
{
}
