package com.obbenex.smartrobot.sdk.message;

parcelable DeviceMessage;
