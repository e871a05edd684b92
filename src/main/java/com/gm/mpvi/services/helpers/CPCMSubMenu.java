package com.gm.mpvi.services.helpers;

/**
 * One sub-menu of a CPCM menu item: its id, type, price and op code as read from the menu JSON.
 * MenuItemView serialises these values into the menu save payload.
 */
public class CPCMSubMenu {

	private String menuId;
	private String menuType;
	private String menuPrice;
	private String menuOpCode;

	/**
	 * Nothing sets this yet, so it stays null and JSONObject.put leaves the key out of the
	 * payload.
	 */
	private String declinedReason;

	public CPCMSubMenu() {
	}

	/**
	 * @return the menu id
	 */
	public String getMenuId() {
		return menuId;
	}

	/**
	 * @param menuId
	 *            the menu id
	 */
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	/**
	 * @return the menu type
	 */
	public String getMenuType() {
		return menuType;
	}

	/**
	 * @param menuType
	 *            the menu type
	 */
	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	/**
	 * @return the menu price, as text
	 */
	public String getMenuPrice() {
		return menuPrice;
	}

	/**
	 * @param menuPrice
	 *            the menu price, as text
	 */
	public void setMenuPrice(String menuPrice) {
		this.menuPrice = menuPrice;
	}

	/**
	 * @return the menu op code
	 */
	public String getMenuOpCode() {
		return menuOpCode;
	}

	/**
	 * @param menuOpCode
	 *            the menu op code
	 */
	public void setMenuOpCode(String menuOpCode) {
		this.menuOpCode = menuOpCode;
	}

	/**
	 * @return the declined reason, or null when there is none
	 */
	public String getDeclinedReason() {
		return declinedReason;
	}
}
