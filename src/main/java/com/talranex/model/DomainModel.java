package com.talranex.model;

/**
 * Hands out the service models: 1 is the UDP SysSetModel, 2 the HTTP SyshttpModel.
 */
public class DomainModel {
	private static DomainModel mDomainModel;

	/**
	 * Synchronized so two threads get the same instance.
	 */
	public synchronized static DomainModel getInstance() {
		if (mDomainModel == null) {
			mDomainModel = new DomainModel();
		}
		return mDomainModel;
	}

	private DomainModel() {
	}

	/**
	 * Any other type gives null.
	 */
	public BaseModel getServiceModel(int type) {
		switch (type) {
		case 1:
			return SysSetModel.getInstance();
		case 2:
			return SyshttpModel.getInstance();
		default:
			return null;
		}
	}
}
