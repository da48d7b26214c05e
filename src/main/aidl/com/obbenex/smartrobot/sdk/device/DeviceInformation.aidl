package com.obbenex.smartrobot.sdk.device;

parcelable DeviceInformation;
