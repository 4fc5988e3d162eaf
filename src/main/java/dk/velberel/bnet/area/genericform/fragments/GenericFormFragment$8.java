package dk.velberel.bnet.area.genericform.fragments;
