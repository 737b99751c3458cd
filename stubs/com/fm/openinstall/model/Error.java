// Stand-in for the OpenInstall SDK (install attribution, a vendor service not served by any registry): an error
// answer (this stand-in gives none).
package com.fm.openinstall.model;

public class Error {
}
