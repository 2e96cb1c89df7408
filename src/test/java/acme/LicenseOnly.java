package acme;

/**
 * Test fixture: a class in a package with a license segment and no subsystem.
 */
public class LicenseOnly {
}
