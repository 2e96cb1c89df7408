package acme.shop;

/**
 * Test fixture: a class in the license "acme" and its subsystem "shop".
 */
public class ShopFixture {
}
