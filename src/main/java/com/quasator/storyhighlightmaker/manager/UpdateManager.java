package com.quasator.storyhighlightmaker.manager;

public class UpdateManager {
}
