package com.zenvozo.carrymap.sdk.geodatabase.geometry_storage
